/*
 * Builds threads from the platform's default factory, wrapping each task in a PriorityRunnable
 * with priority argument 1 and giving every thread the same fixed name.
 */
package app.concurrent;

import app.transport.PriorityRunnable;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    public final String threadName;

    public NamedThreadFactory(String str) {
        this.threadName = str;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        PriorityRunnable priorityRunnable = new PriorityRunnable(runnable, 1);
        Thread newThread = this.defaultFactory.newThread(priorityRunnable);
        // Names are not numbered, so all threads from one factory share this name.
        newThread.setName(this.threadName);
        return newThread;
    }
}
