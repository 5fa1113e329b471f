package command;

/** Receives a command's output, one line at a time: standard output and standard error apart. */
public interface CommandCallback {
    void onOutput(String line);

    void onError(String line);
}
