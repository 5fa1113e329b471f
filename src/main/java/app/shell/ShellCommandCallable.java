package app.shell;

import android.os.RemoteException;

import java.util.concurrent.Callable;

import shellhost.ShellServer;

/**
 * Runs a shell command in the shell host (kind 0, the only kind created) and returns its JSON
 * answer: "code" is the exit status, "data" the command's error output. A failed transaction is
 * thrown with the RemoteException as its cause.
 */
public final class ShellCommandCallable implements Callable {
    public final String command;
    public final int kind;

    public ShellCommandCallable(String command, int kind) {
        this.command = command;
        this.kind = kind;
    }

    @Override
    public final Object call() throws Exception {
        try {
            return ShellServer.instance.exec(command);
        } catch (RemoteException e) {
            throw new Exception(command, e);
        }
    }
}
