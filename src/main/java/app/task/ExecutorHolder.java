package app.task;

/**
 * Stand-in for the tasks library's executor holder (library internal).
 */
public final class ExecutorHolder {
    public static final DirectExecutor direct = new DirectExecutor();
}
