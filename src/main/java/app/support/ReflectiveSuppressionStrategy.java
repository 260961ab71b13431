/*
 * Attaches one Throwable to another as suppressed by calling Throwable.addSuppressed through
 * reflection, unless mode is 0.
 */
package app.support;

import app.legacy.LoggingUtils;

import java.lang.reflect.Method;

public final class ReflectiveSuppressionStrategy extends LoggingUtils {
    public final int mode;

    public ReflectiveSuppressionStrategy(int mode) {
        this.mode = mode;
    }

    private void suppressSilently(Throwable thrown, Throwable suppressed) {

    }

    @Override
    public void onError(Throwable thrown, Throwable suppressed) {
        switch (mode) {
            default:
                // Any reflective failure is swallowed, so onError never throws on this path.
                try {
                    Method method = Throwable.class
                            .getDeclaredMethod("addSuppressed", Throwable.class);
                    method.invoke(thrown, suppressed);
                } catch (Exception ignore) {

                }
                break;
            // Mode 0 records nothing.
            case 0:
                break;
        }
    }
}
