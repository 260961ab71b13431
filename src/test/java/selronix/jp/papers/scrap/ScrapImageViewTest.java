/*
 * Opens ScrapImageViewAct for a saved scrap and checks loading, scaling, the text dialog, and
 * closing, plus two failure paths. ScrapSteps saves the scraps into the database with their image
 * files. The list activity or a hand-built intent carrying scrapId then starts the viewer, and
 * each check waits until its progress bar is no longer visible. The failures covered are an image
 * file deleted while offline, which leaves bitmap null and shows a toast, and a scrap row deleted
 * before opening, which finishes the activity.
 */
package selronix.jp.papers.scrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.database.AppDatabaseHelper;
import app.scrap.ScrapData;
import storage.AdDataDatabase;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.R;
import stubs.server.ContentServer;

/** One scrap's image fit to the screen, and its text, opened from the scrap list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrapImageViewTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    @Test
    public void listRowOpensImageFitToScreenAndItsText() throws Exception {
        Intent toList = ScrapSteps.drawer(AppHost.home(), 2);
        ScrapSteps.saveScraps(new String[]{"首相が会見", "会見の本文", "MTE", "20240101"},
                new String[]{"天気は晴れ", "晴れの本文", "R02", "20240102"});
        ScrapListAct list = Robolectric.buildActivity(ScrapListAct.class, toList).setup().get();
        ListView rows = list.findViewById(R.id.scrap_list_view);
        // List position 1 must map to the 首相が会見 scrap, as the title check below confirms.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent next = AppHost.nextStarted();
        assertEquals(ScrapImageViewAct.class.getName(), next.getComponent().getClassName());

        ScrapImageViewAct view = Robolectric.buildActivity(ScrapImageViewAct.class, next).setup().get();
        assertTrue(AppHost.runUntil(() -> view.progressBar.getVisibility() != View.VISIBLE));
        assertEquals("首相が会見", view.scrapData.title);
        // The saved image is 300 pixels high, and the scale is the smaller of the width and height
        // ratios for a 200 by 300 image, so the whole image fits on screen. For a 1080 by 1920
        // screen that is min(5.4, 6.4) = 5.4.
        assertEquals(300, view.bitmap.getHeight());
        assertEquals(Math.min(view.screenWidth / 200f, view.screenHeight / 300f), view.scale, 0.0001f);

        // left_span opens the text dialog, whose first line puts media, paper date and page before
        // the title. The same tap must log exactly one row with action code 5 for this scrap's
        // kiji_id.
        view.findViewById(R.id.left_span).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(view) != null));
        String text = AppHost.texts(AppHost.dialog(view).getWindow().getDecorView());
        assertTrue(text, text.contains("MTE新聞 20240101 1面\n首相が会見") && text.contains("会見の本文"));
        android.database.Cursor logged = AdDataDatabase.getInstance(view).getReadableDatabase().rawQuery(
                "select count(*) from tbl_app_action_data where action_code = '5' and kiji_id = ?", new String[]{view.scrapData.dataId});
        assertTrue("share not logged", logged.moveToFirst() && logged.getInt(0) == 1);
        logged.close();

        AppHost.dialog(view).dismiss();
        view.findViewById(R.id.right_span).performClick();
        assertTrue(view.isFinishing());
    }

    @Test
    public void missingImageOfflineShowsNotDownloadedToast() throws Exception {
        ScrapSteps.saveScraps(new String[]{"首相が会見", "会見の本文", "MTE", "20240101"});
        ScrapData scrap = (ScrapData) new AppDatabaseHelper(RuntimeEnvironment.getApplication(), 2).getScrapList(3).get(0);
        // Removing both the image file and the network leaves the viewer no local copy and no way
        // to fetch one.
        assertTrue(new File(scrap.imagePath).delete());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrapImageViewAct.class).putExtra("scrapId", scrap.dataId);
        ScrapImageViewAct view = Robolectric.buildActivity(ScrapImageViewAct.class, intent).setup().get();
        assertTrue(AppHost.runUntil(() -> view.progressBar.getVisibility() != View.VISIBLE));
        assertNull(view.bitmap);
        assertEquals("切り抜きイメージがダウンロードされていません", ShadowToast.getTextOfLatestToast());
    }

    // A numeric id with no scrap row (a deleted scrap) closes the viewer instead of crashing.
    @Test
    public void deletedScrapIdFinishesViewer() throws Exception {
        ScrapSteps.saveScraps(new String[]{"首相が会見", "会見の本文", "MTE", "20240101"});
        AppDatabaseHelper helper = new AppDatabaseHelper(RuntimeEnvironment.getApplication(), 2);
        ScrapData scrap = (ScrapData) helper.getScrapList(3).get(0);
        // The row is deleted by its numeric data_id before the viewer is built, so setup alone
        // must end with the activity finishing and no scrapData loaded.
        assertTrue(helper.executeSql("delete from tbl_scrap_data where data_id = " + scrap.dataId));
        assertTrue(helper.getScrapList(3).isEmpty());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrapImageViewAct.class).putExtra("scrapId", scrap.dataId);
        ScrapImageViewAct view = Robolectric.buildActivity(ScrapImageViewAct.class, intent).setup().get();
        assertTrue(view.isFinishing());
        assertNull(view.scrapData);
    }
}
