/*
 * Feeds data messages straight into MyFirebaseMessagingService and inspects what
 * NotificationManager records. Setup starts the stub server, grants the notification permission
 * and stores the terms as already agreed, so TopAct goes straight to home. The first test starts
 * the app once so the channel exists, pushes a message with a link and follows the notification's
 * tap intent from TopAct to home to WebSiteAct. The second test shows that three kinds of push
 * post nothing. The first has no "fcm_push" key, the second has "fcm_push" "0", and the third is
 * sent with notifications turned off.
 */
package selronix.jp.papers.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selronix.jp.papers.AppHost;
import selronix.jp.papers.WebSiteAct;
import selronix.jp.papers.home.StoreAct2;
import selronix.jp.papers.top.TopAct;
import stubs.server.ContentServer;

/** A push message is shown as a notification whose tap opens the app and its link. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private ContentServer server;
    /**
     * Set when the test instance is built. JUnit builds one instance per test, so each test gets
     * its own application and manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.getSharedPreferences("agreement", 0).edit().putBoolean("has_agreed", true)
                .putString("agreement_version", "2").putBoolean("has_sent", true).commit();
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    /** Hands the data message to the messaging service as Firebase does. */
    private static void push(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // Arguments are read as key, value pairs. For example, ("fcm_push", "1", "message", "x")
        // adds two entries. An odd count throws on keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) message.addData(keyValues[i], keyValues[i + 1]);
        // A new service is created for each push and handed the message directly.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
    }

    @Test
    public void pushIsNotifiedAndItsTapOpensTheLinkAfterStartup() throws Exception {
        // first start creates the notification channel
        Robolectric.buildActivity(TopAct.class).setup();
        assertEquals(StoreAct2.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        String page = server.baseUrl() + "/kiji/K2.html";
        // "sc" carries the link that the notification's tap must open.
        push("fcm_push", "1", "message", "朝刊が届きました", "sc", page);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification first = shown.get(0);
        assertEquals("新着のお知らせ", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("朝刊が届きました", first.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The notification's channel must already exist, which is why TopAct was started first.
        assertTrue("no channel " + first.getChannelId(), nm.getNotificationChannel(first.getChannelId()) != null);

        // the tap: the launcher opens the app with the push link, home opens the page
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(TopAct.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(TopAct.class, tap).setup();
        Intent home = AppHost.nextStarted();
        // TopAct forwards the push link to home in the "urlscheme" extra.
        assertEquals(page, home.getStringExtra("urlscheme"));
        Robolectric.buildActivity(StoreAct2.class, home).setup();
        Intent web = AppHost.nextStarted();
        assertEquals(WebSiteAct.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("url"));

        // a second push is a second notification, not a replacement
        push("fcm_push", "1", "message", "夕刊が届きました");
        // The second push adds to the list, so both notifications are shown.
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void notAnAppPushOrNotificationsOffPostsNothing() throws Exception {
        push("message", "朝刊が届きました");
        push("fcm_push", "0", "message", "朝刊が届きました");
        // Notifications are turned off only after the first two pushes, so those two post nothing
        // because of their data alone.
        shadowOf(nm).setNotificationsEnabled(false);
        push("fcm_push", "1", "message", "朝刊が届きました");
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
