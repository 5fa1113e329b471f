package command;

/** Runs a command line and reports its output lines to the callback. */
public interface CommandRunner {
    void execute(String command, CommandCallback callback);

    abstract class Base implements CommandRunner {
    }
}
