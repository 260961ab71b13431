/*
 * Handles Firebase data messages whose fcm_push value is "1". A message with no "message" entry is
 * a silent update, and its dl_ fields go to DownloadUtils.updateTopicSubscriptions. A message with
 * text becomes a notification that opens the intent from CommonUtils.getLaunchOrMarketIntent and
 * carries the "sc" value as push_url_scheme. The notification is posted only if the app's
 * notifications are judged enabled by a check chosen by API level, and each one gets a new id from
 * NotificationIds.lastId.
 */
package selronix.jp.papers.firebase;

import com.google.firebase.messaging.RemoteMessage;

import app.download.DownloadUtils;

import app.util.CommonUtils;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import selronix.jp.papers.R;

import notification.NotificationIds;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import androidx.core.content.ContextCompat;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private Handler mHandler = new Handler();
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with an empty data map are ignored entirely.
        if (remoteMessage.getData().size() > 0) {
            if (remoteMessage.getData() != null) {
                remoteMessage.getData().toString();
            }
            String fcmPush = remoteMessage.getData().get("fcm_push");
            // Any other value, or a missing key, leaves the message unhandled.
            if (fcmPush != null && fcmPush.equals("1")) {
                String message = remoteMessage.getData().get("message");
                String scheme = remoteMessage.getData().get("sc");
                String dl_mediacd = remoteMessage.getData().get("dl_mediacd");
                String dl_contentdate = remoteMessage.getData().get("dl_contentdate");
                String dl_sdcontentjsonurl = remoteMessage.getData().get("dl_sdcontentjsonurl");
                String dl_contentjsonurl = remoteMessage.getData().get("dl_contentjsonurl");
                String dl_contentver = remoteMessage.getData().get("dl_contentver");
                String dl_topics = remoteMessage.getData().get("dl_topics");

                if (message == null) {
                    // Without dl_mediacd, the media code, content version and SD json url are
                    // passed as empty strings, while the content date, json url and topics are
                    // passed as received and may be null.
                    if (dl_mediacd != null) {
                        DownloadUtils.updateTopicSubscriptions(getApplicationContext(), dl_mediacd, dl_contentdate, dl_contentver, dl_sdcontentjsonurl, dl_contentjsonurl, dl_topics);
                    } else {
                        DownloadUtils.updateTopicSubscriptions(getApplicationContext(), "", dl_contentdate, "", "", dl_contentjsonurl, dl_topics);
                    }
                } else {
                    Context context = getApplicationContext();
                    Intent intent = CommonUtils.getLaunchOrMarketIntent(getApplicationContext(), getApplicationContext().getPackageName());
                    // SINGLE_TOP with CLEAR_TOP reuses a running instance of the target activity
                    // and clears any activities above it, handing it the intent instead of
                    // creating a new instance.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The scheme defaults to an empty string when "sc" is absent, and the
                    // timestamp records when this push was handled.
                    intent.putExtra("push_url_scheme", (scheme == null) ? "" : scheme);
                    intent.putExtra("push_url_scheme_timestamp", System.currentTimeMillis());
                    Application app = getApplication();
                    NotificationManagerCompat oAppNotificationManager = NotificationManagerCompat.from(app);
                    boolean bIsNotificationOn;
                    int sdkInt = Build.VERSION.SDK_INT;
                    // API 24 and later ask NotificationManagerCompat directly, API 19 to 23 query
                    // AppOpsManager through reflection, and older versions are treated as enabled.
                    if (sdkInt >= 24) {
                        bIsNotificationOn = oAppNotificationManager.areNotificationsEnabled();
                    } else if (sdkInt >= 19) {
                        // AppOpsManagerの非公開APIで通知の許可状態を確認する
                        AppOpsManager appOps = (AppOpsManager) app.getSystemService("appops");
                        ApplicationInfo appInfo = app.getApplicationInfo();
                        String packageName = app.getApplicationContext().getPackageName();
                        int uid = appInfo.uid;
                        try {
                            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                            Method checkOpNoThrow = appOpsClass.getMethod("checkOpNoThrow", int.class, int.class, String.class);
                            Integer op = (Integer) appOpsClass.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class);
                            // checkOpNoThrow returns AppOpsManager.MODE_ALLOWED, which is 0, when
                            // posting is allowed; any other mode counts as blocked.
                            bIsNotificationOn = ((Integer) checkOpNoThrow.invoke(appOps, op, Integer.valueOf(uid), packageName)).intValue() == 0;
                        } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | RuntimeException e) {
                            // Any reflection failure treats notifications as enabled, so the
                            // notification is still posted.
                            bIsNotificationOn = true;
                        }
                    } else {
                        bIsNotificationOn = true;
                    }
                    if (bIsNotificationOn) {
                        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0x0C000000);
                        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), getApplication().getApplicationInfo().icon);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getString(R.string.default_notification_channel_id));
                        builder.setContentIntent(contentIntent);
                        CharSequence ticker = message;
                        // Ticker, icon, time and the auto-cancel flag go to the builder's notification.
                        builder.setTicker(ticker);
                        builder.setSmallIcon(R.drawable.ic_stat_icon);
                        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
                        builder.setContentTitle(getResources().getString(R.string.notification_bar_title_simple));
                        builder.setContentText(message);
                        builder.setWhen(System.currentTimeMillis());
                        builder.setAutoCancel(true);
                        builder.setTicker(message);

                        // Constructing the style with the builder attaches it to that builder, so
                        // the expanded view shows the full message without a separate setStyle
                        // call.
                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
                        style.setBigContentTitle(getResources().getString(R.string.notification_bar_title_simple));
                        style.bigText(message);

                        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        // A new id for each notification keeps earlier ones from being replaced;
                        // for example, three pushes give three separate entries.
                        int notifyID = NotificationIds.lastId.incrementAndGet();
                        NotificationCompat.Builder builderTmp = builder;
                        nm.notify(notifyID, (builderTmp != null) ? builderTmp.build() : null);
                    }
                }
            }
        }
    }
}
