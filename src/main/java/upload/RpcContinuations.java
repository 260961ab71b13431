package upload;

import android.os.Bundle;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for play-services-cloud-messaging Rpc's private unwrap step: an answer that still
 * carries "google.messenger" (an unsupported-version reply) counts as no answer.
 */
public final class RpcContinuations {
    public static final SuccessContinuation<Bundle, Bundle> UNWRAP = new SuccessContinuation<Bundle, Bundle>() {
        @Override
        public Task<Bundle> then(Bundle bundle) {
            if (bundle != null && bundle.containsKey("google.messenger")) {
                return Tasks.forResult(null);
            }
            return Tasks.forResult(bundle);
        }
    };

    private RpcContinuations() {
    }
}
