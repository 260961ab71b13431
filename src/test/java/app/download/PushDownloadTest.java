/*
 * Sends a Firebase data message announcing an MTM issue and checks whether the app downloads that
 * issue into its private data directory. Setup grants the notification permission and records the
 * terms as agreed and sent, so TopAct goes straight to StoreAct2 and caches the settings.
 * startedWithTopic then turns the reader's down_MTM topic on or off. pushIssue hands the message
 * to a newly created MyFirebaseMessagingService, and queued reads how many items the auto-download
 * queue still holds.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.ContentCache;
import app.download.data.AutoDownloadData;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.firebase.MyFirebaseMessagingService;
import selronix.jp.papers.home.StoreAct2;
import selronix.jp.papers.top.TopAct;
import stubs.server.ContentServer;

/** A data push for an issue downloads it in the background, so it opens offline later. */
@RunWith(RobolectricTestRunner.class)
public class PushDownloadTest {
    private ContentServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder of the MTM issue dated 20240502; jdt holds its content JSON and idt its page images.
     */
    private String issueDir;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Terms version 2, already agreed and sent; startedWithTopic relies on this, because it
        // expects StoreAct2 without any dialog.
        app.getSharedPreferences("agreement", 0).edit().putBoolean("has_agreed", true)
                .putString("agreement_version", "2").putBoolean("has_sent", true).commit();
        issueDir = app.getApplicationInfo().dataDir + "/selronix_jp_papers_admin/contents/MTM/20240502/";
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    /** The app started once (settings cached), with the reader's download topic switched on. */
    private void startedWithTopic(boolean on) throws Exception {
        Robolectric.buildActivity(TopAct.class).setup();
        assertEquals(StoreAct2.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        // Written after TopAct has run once, so the value is in place before any push is handled.
        app.getSharedPreferences("fcm_topix", 0).edit().putBoolean("down_MTM", on).commit();
    }

    private void pushIssue(String date, String ver, String topic) {
        // Both the normal and the sd content JSON fields carry this same URL on the local server.
        String json = server.baseUrl() + "/content/MTM/" + date + "/content.json";
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("fcm_push", "1")
                .addData("dl_mediacd", "MTM").addData("dl_contentdate", date).addData("dl_contentver", ver)
                .addData("dl_contentjsonurl", json).addData("dl_sdcontentjsonurl", json).addData("dl_topics", topic).build();
        // Calls onMessageReceived directly on a created service, just as a delivered message would
        // be handled.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
    }

    private static int queued() {
        AutoDownloadData data = DownloadUtils.loadAutoDownloadData(RuntimeEnvironment.getApplication());
        // When no auto-download data is stored, the queue counts as empty.
        return data == null ? 0 : data.items.size();
    }

    @Test
    public void pushedIssueIsDownloadedWithItsPageImages() throws Exception {
        startedWithTopic(true);
        pushIssue("20240502", "2", "down_MTM");
        // The download counts as finished only when the image folder exists and the queue has
        // drained; this is polled for up to about 20 s.
        assertTrue("issue not downloaded", AppHost.runUntil(() -> new File(issueDir + "idt").isDirectory() && queued() == 0));
        // Revision 2 is the dl_contentver value sent in the push.
        assertEquals(2, ContentCache.getStoredRevision(app, "MTM", "20240502"));
        assertTrue(new File(issueDir + "jdt/content.json").exists());
        String[] images = new File(issueDir + "idt").list();
        // At least six images are expected; joining the names puts the actual listing into the
        // failure message.
        assertTrue(String.join(",", images), images.length >= 6);
        for (String name : new String[] {"MTM0502P1_0.png", "MTM0502P1_1.png", "MTM0502P3_2_33.png"}) {
            assertTrue(name, new File(issueDir + "idt/" + name).length() > 0);
        }
    }

    @Test
    public void topicOffOrAppUnusedForAWeekDownloadsNothing() throws Exception {
        startedWithTopic(false);
        pushIssue("20240502", "2", "down_MTM");
        assertEquals(0, queued());

        // switched on, but the app was last used 8 days ago: the download topics are dropped
        app.getSharedPreferences("fcm_topix", 0).edit().putBoolean("down_MTM", true)
                .putLong("last_used_mill", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).commit();
        // The second push has the topic on, but the last use was 8 days ago. It queues nothing and
        // resets the down_MTM flag itself to false.
        pushIssue("20240502", "2", "down_MTM");
        assertEquals(0, queued());
        assertFalse(app.getSharedPreferences("fcm_topix", 0).getBoolean("down_MTM", true));
        // There is no positive event to wait for, so background work gets a second to start before
        // the folder and the request count are checked.
        Thread.sleep(1000);
        assertFalse(new File(issueDir).exists());
        assertEquals(0, server.count("content"));
    }
}
