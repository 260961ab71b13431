package app.activity;

import java.lang.reflect.Method;

/**
 * Stand-in for androidx.core's package-private ActivityRecreator: the ActivityThread stop
 * methods it looks up (null where the platform has none).
 */
public final class ActivityRecreator {
    public static Method performStop;
    public static Method performStopWithReason;
}
