package app.ipc;

import android.util.SparseArray;

import app.binder.MessengerWrapper;
import app.ui.ServiceException;
import app.upload.IpcRequest;
import app.upload.MessengerIpcClient;

/**
 * Stand-in for the cloud-messaging service connection (library internal): its state, messenger
 * and the requests waiting for an answer.
 */
public final class IpcConnection {
    public int state;
    public MessengerWrapper messenger;
    public MessengerIpcClient client;
    public final SparseArray pendingRequests = new SparseArray();

    /** Fails every waiting request and marks the connection closed. */
    public synchronized void fail(String message) {
        state = 4;
        for (int i = 0; i < pendingRequests.size(); i++) {
            ((IpcRequest) pendingRequests.valueAt(i)).fail(new ServiceException(0, message));
        }
        pendingRequests.clear();
    }

    /** Marks the connection closed when nothing is waiting any more. */
    public synchronized void stopIfIdle() {
        if (state == 2 && pendingRequests.size() == 0) {
            state = 3;
        }
    }
}
