package app.transport;

import android.os.Process;

/**
 * Runs a task after setting the thread priority it was given.
 */
public final class PriorityRunnable implements Runnable {
    public final Runnable runnable;
    public final int priority;

    public PriorityRunnable(Runnable runnable, int priority) {
        this.runnable = runnable;
        this.priority = priority;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(priority);
        runnable.run();
    }
}
