/*
 * Wraps a TaskCompletionSource whose task is tied to a CancellationTokenSource. The set methods
 * complete it, and every Task method forwards to the source's task. flushListeners() later
 * attaches the executor-and-listener pairs held in ListenerQueue.
 */
package app.task;

import android.app.Activity;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

/**
 * Stand-in for the tasks library's Task implementation (library internal), backed by a
 * TaskCompletionSource, with the queue of listeners still to be attached.
 */
public final class TaskImpl extends Task<Object> {
    public final CancellationTokenSource cancellation = new CancellationTokenSource();
    /**
     * Built on the token, so cancel() on cancellation completes this task as canceled if it has no
     * outcome yet.
     */
    public final TaskCompletionSource<Object> source = new TaskCompletionSource<>(cancellation.getToken());
    public final ListenerQueue listeners = new ListenerQueue();
    /**
     * Set only by setCanceled(); isCanceled() asks the underlying task and does not read this
     * flag.
     */
    public boolean canceled;

    public void setResult(Object result) {
        // The try-variant returns false, and does not throw, when the task is already complete, so
        // the first of result, exception or cancel wins.
        source.trySetResult(result);
    }

    public void setException(Exception e) {
        source.trySetException(e);
    }

    public void setCanceled() {
        canceled = true;
        // Cancelling an already completed task leaves its outcome as it is.
        cancellation.cancel();
    }

    /** Attaches the queued listeners to the task. */
    public void flushListeners() {
        // Locks the queue object, the same monitor as the synchronized ListenerQueue.add, so
        // entries cannot be added while the loop runs.
        synchronized (listeners) {
            for (ListenerEntry entry : listeners.entries) {
                // primary must hold an Executor here, or this cast throws ClassCastException.
                Executor executor = (Executor) entry.primary;
                // A listener that implements both interfaces, such as a ListenerEntry, is attached
                // twice, once for failure and once for cancel.
                if (entry.secondary instanceof OnFailureListener) {
                    source.getTask().addOnFailureListener(executor, (OnFailureListener) entry.secondary);
                }
                if (entry.secondary instanceof OnCanceledListener) {
                    source.getTask().addOnCanceledListener(executor, (OnCanceledListener) entry.secondary);
                }
            }
            // Cleared so a second flush does not attach the same listeners again.
            listeners.entries.clear();
        }
    }

    @Override
    public Task<Object> addOnFailureListener(OnFailureListener listener) {
        // Every listener and getter below goes to source's task, so they see the outcome set
        // through this object.
        return source.getTask().addOnFailureListener(listener);
    }

    @Override
    public Task<Object> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return source.getTask().addOnFailureListener(activity, listener);
    }

    @Override
    public Task<Object> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return source.getTask().addOnFailureListener(executor, listener);
    }

    @Override
    public Task<Object> addOnSuccessListener(OnSuccessListener<? super Object> listener) {
        return source.getTask().addOnSuccessListener(listener);
    }

    @Override
    public Task<Object> addOnSuccessListener(Activity activity, OnSuccessListener<? super Object> listener) {
        return source.getTask().addOnSuccessListener(activity, listener);
    }

    @Override
    public Task<Object> addOnSuccessListener(Executor executor, OnSuccessListener<? super Object> listener) {
        return source.getTask().addOnSuccessListener(executor, listener);
    }

    @Override
    public Exception getException() {
        return source.getTask().getException();
    }

    @Override
    public Object getResult() {
        // Forwarded as is; the library throws if the task is not complete or has failed.
        return source.getTask().getResult();
    }

    @Override
    public <X extends Throwable> Object getResult(Class<X> cls) throws X {
        return source.getTask().getResult(cls);
    }

    @Override
    public boolean isCanceled() {
        return source.getTask().isCanceled();
    }

    @Override
    public boolean isComplete() {
        return source.getTask().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return source.getTask().isSuccessful();
    }
}
