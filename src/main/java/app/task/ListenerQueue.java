package app.task;

import java.util.ArrayList;

/**
 * Stand-in for the tasks library's listener queue (library internal): listeners waiting for a
 * task to finish.
 */
public final class ListenerQueue {
    public final ArrayList<ListenerEntry> entries = new ArrayList<>();

    public synchronized void add(ListenerEntry entry) {
        entries.add(entry);
    }
}
