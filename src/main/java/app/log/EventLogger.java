package app.log;

import android.content.Context;

import app.util.CommonUtils;

import java.util.TimeZone;

import storage.AdDataDatabase;

/**
 * Launch events of the usage log (the app-action table of AdDataDatabase).
 */
public final class EventLogger {
    /**
     * One-time set-up of the usage log: opens the log database so its tables exist.
     */
    public static void init(Context context) {
        AdDataDatabase.getInstance(context).getWritableDatabase();
    }

    /**
     * Logs a start through a URL scheme (action "1") or from a push notification (action "2",
     * once with an empty scheme for the push itself and once with the scheme it carried). The
     * time is the server time when one is known, else the device time shifted by the stored
     * server offset; it is formatted in Asia/Tokyo.
     */
    public static void logUrlScheme(Context context, long serverTime, String scheme, boolean fromPush) {
        long time = serverTime > 0L ? serverTime : System.currentTimeMillis() + CommonUtils.getTimeDiff(context);
        AdDataDatabase.getInstance(context).insertAppAction(
                CommonUtils.formatDate(time, TimeZone.getTimeZone("Asia/Tokyo")), fromPush ? "2" : "1",
                CommonUtils.formatDateTime(time, TimeZone.getTimeZone("Asia/Tokyo")), "", "", "", scheme);
    }
}
