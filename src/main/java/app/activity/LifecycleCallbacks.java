/*
 * Ignores every lifecycle event except destruction, where it drops the remembered target if the
 * destroyed activity is that target.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Stand-in for androidx.core's ActivityRecreator lifecycle callbacks (package-private): remembers
 * the activity being recreated.
 */
public final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Nothing in this class sets it; onActivityDestroyed only compares against it and clears it.
     */
    public Object target;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Identity comparison: destroying any other activity leaves the target as it is, and
        // clearing it stops this object from holding a destroyed activity.
        if (activity == target) {
            target = null;
        }
    }
}
