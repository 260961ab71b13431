package app.binder;

import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for the cloud-messaging messenger wrapper (library internal): the service's Messenger.
 */
public final class MessengerWrapper {
    public final Messenger messenger;

    public MessengerWrapper(IBinder binder) throws RemoteException {
        this.messenger = new Messenger(binder);
    }
}
