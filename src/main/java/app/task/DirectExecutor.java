package app.task;

import java.util.concurrent.Executor;

/**
 * Stand-in for the tasks library's direct executor (library internal): runs a job at once.
 */
public final class DirectExecutor implements Executor {
    @Override
    public final void execute(Runnable runnable) {
        runnable.run();
    }
}
