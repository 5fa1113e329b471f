package app.shell;

import cn.alrolin.framework.SwitchedRunnerCallback;
import cn.alrolin.framework.SwitchedTaskCallback;
import cn.alrolin.ltlibrary.IoUtils;

import command.CommandCallback;
import command.CommandRunner;

import java.io.IOException;

public final class ShellExecutor extends CommandRunner.Base {

    public CommandCallback callback;

    @Override
    public final void execute(String command, CommandCallback callback) {
        // Kept in a field so the stream readers can reach it. A later call replaces it.
        this.callback = callback;
        try {
            // exec(String) splits on whitespace without a shell, so quotes, pipes and redirects
            // are not interpreted.
            Process process = Runtime.getRuntime().exec(command);
            IoUtils.readStream(process.getInputStream(), new SwitchedTaskCallback(this, 1));
            IoUtils.readStream(process.getErrorStream(), new SwitchedRunnerCallback(this, 2));
            // Blocks the caller until the process exits. Both streams are handed to readers before
            // this wait.
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            // The callback's error lines are where a failure reaches the caller.
            callback.onError(String.valueOf(e));
        }
    }
}
