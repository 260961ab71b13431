/*
 * Forwards a finished task's success, failure or cancel unchanged to resultTask.
 */
package app.task;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Stand-in for the tasks library's continuation record (library internal): the continuation and
 * the task that receives its outcome.
 */
public final class ContinuationListener implements OnSuccessListener, OnFailureListener, OnCanceledListener {
    public final Continuation continuation;
    public final TaskImpl resultTask;

    public ContinuationListener(Continuation continuation, TaskImpl resultTask) {
        this.continuation = continuation;
        this.resultTask = resultTask;
    }

    @Override
    public void onSuccess(Object result) {
        // setResult uses trySetResult, so once resultTask has an outcome a later one is ignored
        // and no exception is thrown.
        resultTask.setResult(result);
    }

    @Override
    public void onFailure(Exception e) {
        resultTask.setException(e);
    }

    @Override
    public void onCanceled() {
        // Cancels through resultTask's token rather than setting a result.
        resultTask.setCanceled();
    }
}
