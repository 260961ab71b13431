/*
 * Tests that links given to the app reach the right screen: a custom-scheme deep link started on
 * TopAct, and a push link that PushTopAct passes on to TopAct. Each test starts a fresh server,
 * grants notification permission and writes agreement preferences as for a returning reader;
 * startToHome then builds TopAct and StoreAct2 from the intents in turn. The next started activity
 * shows where home sent the link. logged reads every row of tbl_app_action_data, to check that a
 * deep link was recorded with action code 1 and a push link with code 2. Unknown issues or media
 * must leave home in place with an error dialog.
 */
package selronix.jp.papers.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selronix.jp.papers.AppHost;
import storage.AdDataDatabase;
import selronix.jp.papers.WebSiteAct;
import selronix.jp.papers.home.StoreAct2;
import selronix.jp.papers.viewer.ImageViewerAct;
import stubs.server.ContentServer;

/** A link handed to the app (deep link to TopAct, or a push link through PushTopAct) is opened. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    private ContentServer server;
    /**
     * Setup and the tests both use it to read started activities through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
        // Granted before any activity starts, so the permission is already held when TopAct runs.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // a returning reader: the terms of use are agreed and sent
        app.getSharedPreferences("agreement", 0).edit().putBoolean("has_agreed", true)
                .putString("agreement_version", "2").putBoolean("has_sent", true).commit();
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    /** Starts TopAct with the intent, and home with what it hands on; gives home. */
    private static StoreAct2 startToHome(Intent intent) throws Exception {
        Robolectric.buildActivity(TopAct.class, intent).setup();
        Intent next = AppHost.nextStarted();
        // TopAct must hand on to home; any other screen fails here, before home is built.
        assertEquals(StoreAct2.class.getName(), next.getComponent().getClassName());
        // Home is built from TopAct's intent, so it receives the link that TopAct passed along.
        return Robolectric.buildActivity(StoreAct2.class, next).setup().get();
    }

    private static Intent view(String link) {
        // The class is set explicitly on TopAct, so the intent does not rely on intent-filter
        // matching.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(RuntimeEnvironment.getApplication(), TopAct.class.getName());
    }

    /** The links the app logged for the server (tbl_app_action_data), as "action:link" lines. */
    private static String logged() {
        StringBuilder sb = new StringBuilder();
        // Reads raw rows with no filter or order, so the tests check only that a line is
        // contained.
        try (Cursor c = AdDataDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select action_code, uschm from tbl_app_action_data", null)) {
            while (c.moveToNext()) sb.append(c.getString(0)).append(':').append(c.getString(1)).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void deepLinkOpensThatIssueInTheViewerAtItsPage() throws Exception {
        // md, dt, idx and kid come back as the viewer's content path, index and kijiID extras
        // checked below.
        startToHome(view("selronixjppapers://open?md=MTM&dt=20240501&idx=3&kid=K1"));
        Intent viewer = AppHost.nextStarted();
        assertNotNull("the viewer was not opened", viewer);
        assertEquals(ImageViewerAct.class.getName(), viewer.getComponent().getClassName());
        assertEquals(3, viewer.getIntExtra("index", -1));
        assertEquals("K1", viewer.getStringExtra("kijiID"));
        assertTrue(viewer.getStringExtra("contentJsonUrl"), viewer.getStringExtra("contentJsonUrl").endsWith("/content/MTM/20240501/content.json"));
        // The issue's content JSON must already be on disk under contents/MTM/20240501/jdt/ when
        // the viewer starts.
        assertTrue("issue not downloaded", new File(viewer.getStringExtra("contentJsonFilePath")).exists());
        assertTrue(viewer.getStringExtra("contentJsonFilePath").contains("/contents/MTM/20240501/jdt/"));
        assertTrue(logged(), logged().contains("1:selronixjppapers://open?md=MTM&dt=20240501&idx=3&kid=K1"));
    }

    @Test
    public void pushLinkReachesHomeOnceAndOpensTheWebPage() throws Exception {
        String page = server.baseUrl() + "/kiji/K1.html";
        // The push link arrives as extra sc; PushTopAct must finish after starting TopAct with it
        // as push_url_scheme.
        PushTopAct push = Robolectric.buildActivity(PushTopAct.class, new Intent().putExtra("sc", page)).setup().get();
        assertTrue(push.isFinishing());
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(TopAct.class.getName(), launch.getComponent().getClassName());
        assertEquals(page, launch.getStringExtra("push_url_scheme"));

        startToHome(launch);
        // A web link opens WebSiteAct with the same URL instead of the viewer.
        Intent web = AppHost.nextStarted();
        assertEquals(WebSiteAct.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("url"));
        assertTrue(logged(), logged().contains("2:" + page));

        // the same push intent delivered again is not handled twice
        StoreAct2 home = startToHome(launch);
        // Waiting for the issue heading shows that home has finished starting, so any second
        // handling of the link would already have started a screen.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(home).contains("サンプル新聞 朝刊")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unknownIssueOrMediaShowsAnErrorAndStaysHome() throws Exception {
        // One link names a date with no issue and the other an unknown media code; both must end
        // the same way.
        for (String link : new String[] {"selronixjppapers://open?md=MTM&dt=20991231", "selronixjppapers://open?md=ZZZ&dt=20240501"}) {
            StoreAct2 home = startToHome(view(link));
            assertTrue(link, AppHost.runUntil(() -> AppHost.dialog(home) != null
                    && AppHost.texts(AppHost.dialog(home).getWindow().getDecorView()).contains("データ取得に失敗しました")));
            Dialog error = AppHost.dialog(home);
            // Nothing else is started, so the user stays on home.
            assertNull(link, shadowOf(app).getNextStartedActivity());
            // Dismissed so that the next pass of the loop finds only its own dialog.
            error.dismiss();
        }
    }
}
