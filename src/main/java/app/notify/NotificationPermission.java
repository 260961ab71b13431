package app.notify;

import android.content.Context;

/**
 * Remembers whether the notification permission was already asked for, so startup asks once.
 */
public final class NotificationPermission {
    public static boolean wasAsked(Context context) {
        return context.getSharedPreferences("setting", 0).getBoolean("notify_permission_asked", false);
    }

    public static void setAsked(Context context) {
        context.getSharedPreferences("setting", 0).edit().putBoolean("notify_permission_asked", true).commit();
    }
}
