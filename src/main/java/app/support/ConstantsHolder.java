package app.support;

import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class ConstantsHolder {
    public static final int ZERO;

    static {
        ZERO = 0;
        // Loading this class also constructs a TaskCompletionSource; the instance is discarded, so only
        // its constructor's effects matter.
        new TaskCompletionSource();
    }
}
