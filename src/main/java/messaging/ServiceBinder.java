package messaging;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FcmBroadcastProcessor;

/**
 * Stand-in for firebase-messaging's private FcmBroadcastProcessor.bindToMessagingService: hands
 * the intent to the app's messaging service; the public processor binds when starting fails.
 */
public final class ServiceBinder {
    private ServiceBinder() {
    }

    public static Task<Integer> connect(Context context, Intent intent) {
        return new FcmBroadcastProcessor(context).process(intent);
    }
}
