package upload;

import android.os.IBinder;

/**
 * Stand-in for play-services-cloud-messaging's IMessengerCompat proxy (package-private
 * constructor): the remote binder that speaks "com.google.android.gms.iid.IMessengerCompat".
 */
public final class CompatMessenger {
    public final IBinder binder;

    public CompatMessenger(IBinder binder) {
        this.binder = binder;
    }
}
