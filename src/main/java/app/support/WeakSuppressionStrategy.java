/*
 * Records suppressed exceptions for each thrown exception in a concurrent map keyed by identity
 * weak references. The map and its reference queue come from referenceStore's payload and slot,
 * and an entry is dropped once its thrown exception has been collected.
 */
package app.support;

import app.legacy.LoggingUtils;
import app.net.TaskHolder;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public final class WeakSuppressionStrategy extends LoggingUtils {
    public final TaskHolder referenceStore
            = new TaskHolder(19);

    @Override
    public void onError(Throwable thrown, Throwable suppressed) {
        // This matches Throwable.addSuppressed: an exception may not suppress itself.
        if (suppressed == thrown) {
            throw new IllegalArgumentException("Self suppression is not allowed.", suppressed);
        }
        @SuppressWarnings("unchecked")
        final ConcurrentHashMap<Reference<?>, List<Throwable>> store
                = (ConcurrentHashMap) referenceStore.payload;
        @SuppressWarnings("unchecked")
        final ReferenceQueue<Object> queue
                = (ReferenceQueue) referenceStore.slot;
        Object id;
        // Removes entries whose thrown exception was collected and queued.
        while ((id = queue.poll()) != null) {
            store.remove(id);
        }
        // The lookup key has no queue; identity equality still finds the stored key.
        List<Throwable> suppressedList = store.get(new IdentityWeakReference(thrown, null));
        if (suppressedList == null) {
            List<Throwable> list = new Vector<>(2);
            // putIfAbsent keeps a single list when two threads race; the losing thread appends to
            // the winner's list.
            List<Throwable> tmp = store.putIfAbsent(
                new IdentityWeakReference(thrown, queue), list);
            suppressedList = (tmp != null) ? tmp : list;
        }
        suppressedList.add(suppressed);
    }
}
