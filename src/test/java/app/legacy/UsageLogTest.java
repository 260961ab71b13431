/*
 * Checks how action logs kept in AdDataDatabase tables are sent to the server when an issue is
 * opened. Each test resets the database singleton, starts the server and launches TopAct from a
 * web link. It agrees to the terms and reaches StoreAct2, which leaves one logged row for the
 * start. startDownload opens the viewer, which sends the stored rows in one log request and
 * empties the table when the send succeeds. With a stored login, a content_dl download log
 * follows.
 */
package app.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selronix.jp.papers.AppHost;
import selronix.jp.papers.R;
import selronix.jp.papers.home.StoreAct2;
import selronix.jp.papers.top.TopAct;
import selronix.jp.papers.viewer.ImageViewerAct;
import selronix.jp.papers.viewer.ViewerHost;
import storage.AdDataDatabase;
import stubs.server.ContentServer;

/** Usage/ad/download logs are recorded and sent to the server when an issue is opened. */
@RunWith(RobolectricTestRunner.class)
public class UsageLogTest {
    private ContentServer server;
    private Context app;

    @Before
    public void startServer() throws Exception {
        AdDataDatabase.instance = null;   // one per process; each test is a new app here
        server = AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    /** The app started from a web link (logged as a URL-scheme start), home reached. */
    private StoreAct2 startFromLink() throws Exception {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + "/html/info/"));
        TopAct top = Robolectric.buildActivity(TopAct.class, launch).setup().get();
        assertTrue("no terms dialog", AppHost.runUntil(() -> AppHost.dialog(top) != null));
        AppHost.dialog(top).findViewById(R.id.btn_plus).performClick();
        StoreAct2 home = Robolectric.buildActivity(StoreAct2.class, AppHost.nextStarted()).setup().get();
        AppHost.nextStarted();  // the link's web page
        assertTrue(AppHost.runUntil(() -> AppHost.texts(home).contains("サンプル新聞 朝刊")));
        return home;
    }

    /** A stored login for U100001, valid for an hour. */
    private void storeLogin() {
        app.getSharedPreferences("auth", 0).edit().putString("data",
                LoggingUtils.encryptText("U100001,tok,T100001," + (System.currentTimeMillis() + 3600000L))).commit();
    }

    private int rows(String table) {
        // Counts rows with a SELECT * on the database singleton; the table names come only from
        // these tests.
        return AdDataDatabase.getInstance(app).query("SELECT * FROM " + table).length;
    }

    @Test
    public void openingAnIssueSendsTheStoredLogsAndTheDownloadLog() throws Exception {
        StoreAct2 home = startFromLink();
        storeLogin();
        // Action 6 adds a second row to the one already logged for the link start.
        home.logAction(6);
        assertEquals(2, rows("tbl_app_action_data"));

        home.startDownload("MTM");
        Intent viewer = AppHost.nextStarted();
        assertEquals(ImageViewerAct.class.getName(), viewer.getComponent().getClassName());
        // One log request carries both stored rows, and the local table is then emptied.
        assertEquals(1, server.count("log"));
        assertEquals(2, server.logRows("tbl_app_action_data"));
        assertEquals(0, rows("tbl_app_action_data"));
        // The download log for the issue arrives after the viewer has started, so it is awaited;
        // it depends on the stored login.
        assertTrue(AppHost.runUntil(() -> server.count("content_dl:MTM/20240502") == 1));
    }

    @Test
    public void withoutALoginNoDownloadLogAndAFailedSendKeepsTheRows() throws Exception {
        StoreAct2 home = startFromLink();
        // Points the log URL at a /nothing path, and the send is expected to fail there.
        home.appComponent.settings.logUrl = server.baseUrl() + "/nothing/log.jd";
        home.startDownload("MTM");
        Intent viewer = AppHost.nextStarted();
        assertEquals(ImageViewerAct.class.getName(), viewer.getComponent().getClassName());
        // There is nothing positive to wait for, so any background send gets a second.
        Thread.sleep(1000);
        assertEquals(0, server.count("content_dl"));
        assertEquals(0, server.count("content_dl:MTM/20240502"));
        // The failed send leaves the start row in place.
        assertEquals(1, rows("tbl_app_action_data"));
    }

    @Test
    public void logsOfAStartMoreThanAWeekAfterTheLastAreDroppedNotSent() throws Exception {
        // Places the previous start 8 days back, so this start comes more than a week after the
        // last one.
        app.getSharedPreferences("setting", 0).edit()
                .putLong("now_started_time", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
        // Logs code 60 before the app starts; together with the start's own row this gives the 2
        // rows checked below.
        LoggingUtils.sendSimpleLog(app, "60");
        StoreAct2 home = startFromLink();
        assertEquals(2, rows("tbl_app_action_data"));
        home.startDownload("MTM");
        AppHost.nextStarted();
        // The week-old rows are deleted without any log request.
        assertEquals(0, server.count("log"));
        assertEquals(0, rows("tbl_app_action_data"));
    }

    /** With a comma decimal locale, the viewer's start is still recorded as a content action and sent. */
    @Test
    public void theViewerStartIsRecordedAndSentInACommaDecimalLocale() throws Exception {
        Locale before = Locale.getDefault();
        // The German locale formats decimals with a comma, so numbers formatted with the default
        // locale differ from the usual form.
        Locale.setDefault(Locale.GERMANY);
        try {
            StoreAct2 home = startFromLink();
            storeLogin();
            home.startDownload("MTM");
            ViewerHost.open(AppHost.nextStarted());
            // Opening the viewer records one content action row.
            assertEquals(1, rows("tbl_content_action_data"));

            // A second open sends that stored content action row in its log request.
            home.startDownload("MTM");
            AppHost.nextStarted();
            assertEquals(1, server.logRows("tbl_content_action_data"));
        } finally {
            // Restores the previous default locale, even on failure, so later tests keep it.
            Locale.setDefault(before);
        }
    }
}
