package cn.alrolin.framework;

// Stops the console server off the calling thread, then clears the reference to it
public final class ConsoleStopRunnable implements Runnable {
    public final ConsoleService owner;

    public ConsoleStopRunnable(ConsoleService consoleService) {
        this.owner = consoleService;
    }

    @Override
    public final void run() {
        ShellRunnerRpcService.ConsoleSink consoleSink = ((ConsoleChannel) this.owner.owner).listener;
        try {
            consoleSink.outer.mConsoleService.stop();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        consoleSink.outer.mConsoleService = null;
    }
}
