package app.task;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Stand-in for the tasks library's listener records (library internal): two slots whose meaning
 * depends on use (executor and listener, lock and listener, or continuation and result task).
 * As a listener itself it passes the outcome on to the result task in its second slot.
 */
public final class ListenerEntry implements OnSuccessListener, OnFailureListener, OnCanceledListener {
    public final Object primary;
    public final Object secondary;

    public ListenerEntry(Object primary, Object secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public void onSuccess(Object result) {
        ((TaskImpl) secondary).setResult(result);
    }

    @Override
    public void onFailure(Exception e) {
        ((TaskImpl) secondary).setException(e);
    }

    @Override
    public void onCanceled() {
        ((TaskImpl) secondary).setCanceled();
    }
}
