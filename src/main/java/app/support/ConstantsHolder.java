package app.support;

public abstract class ConstantsHolder {
    public static final int ZERO;

    static {
        ZERO = 0;
        // Loading this class also constructs a TaskListener; the instance is discarded, so only
        // its constructor's effects matter.
        new TaskListener();
    }
}
