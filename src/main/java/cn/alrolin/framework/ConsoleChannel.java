package cn.alrolin.framework;

/**
 * The owner a console server is built with: through listener its stop reaches the runner.
 */
public final class ConsoleChannel implements ConsoleService.ConsoleOwner {
    public final ShellRunnerRpcService.ConsoleSink listener;

    public ConsoleChannel(ShellRunnerRpcService.ConsoleSink listener) {
        this.listener = listener;
    }
}
