package clock;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Receives the push token fetched at startup. The app keeps no copy of it: a failure is only
 * logged.
 */
public final class TokenResultListener implements OnCompleteListener<String> {
    public final int kind;

    public TokenResultListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onComplete(Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w("TokenResultListener", "Fetching FCM registration token failed", task.getException());
        }
    }
}
