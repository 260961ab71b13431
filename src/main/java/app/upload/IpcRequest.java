package app.upload;

import com.google.android.gms.tasks.TaskCompletionSource;

import app.ui.ServiceException;

/**
 * Stand-in for the cloud-messaging MessengerIpcClient request record (library internal): its id
 * and the task its caller waits on.
 */
public class IpcRequest {
    public int requestId;
    public final TaskCompletionSource task = new TaskCompletionSource();

    public void fail(ServiceException exception) {
        this.task.setException(exception);
    }
}
