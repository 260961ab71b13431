package messaging;

import android.content.Intent;

/**
 * Stand-in for firebase-messaging's service-side intent hook (EnhancedIntentService's private
 * finishTask): told when the work for one delivered intent is over.
 */
public interface IntentHandler {
    void handle(Intent intent);
}
