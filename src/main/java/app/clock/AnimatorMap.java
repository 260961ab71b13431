package app.clock;

import java.util.WeakHashMap;

/**
 * Stand-in for androidx.core ViewCompat's private static map of view animators, which the
 * inlined postOnAnimation step reads.
 */
public final class AnimatorMap {
    public static final WeakHashMap views = new WeakHashMap();

    private AnimatorMap() {
    }
}
