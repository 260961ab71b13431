/*
 * Opens the sample morning issue in ImageViewerAct, picks the drawer entry with menu id 23, and
 * follows the started intent into KijiTextAct, whose ViewerFragment pages through article texts.
 * The open helper builds KijiTextAct from an intent, waits until three pages are loaded, then lets
 * the main looper run for a second so the pager has its position. textsFor builds intents for
 * issue MTM dated 20240502, version 2, with a chosen page index.
 */
package selronix.jp.papers.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.gallelor.MenuEntry;
import app.gallery2.ViewerFragment;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.R;
import selronix.jp.papers.viewer.ImageViewerAct;
import selronix.jp.papers.viewer.ViewerHost;
import storage.AdDataDatabase;
import stubs.server.ContentServer;

/** The viewer drawer's article texts start at the issue's first page; turning the pager shows and logs the next page. */
@RunWith(RobolectricTestRunner.class)
public class KijiTextTest {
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
    public void drawerOpensArticleTextsAndTheNextPageIsShownAndLogged() throws Exception {
        ImageViewerAct viewer = ViewerHost.openIssue("サンプル新聞 朝刊").get();
        ListView drawer = viewer.customMenuView;
        // Scans every drawer row for a MenuEntry with id 23; pos stays -1 if none matches, and the
        // last match wins.
        int pos = -1;
        for (int i = 0; i < drawer.getCount(); i++) {
            Object o = drawer.getItemAtPosition(i);
            if (o instanceof MenuEntry && ((MenuEntry) o).menuId == 23) pos = i;
        }
        drawer.performItemClick(drawer.getAdapter().getView(pos, null, drawer), pos, pos);
        Intent open = AppHost.nextStarted();
        assertEquals(0, open.getIntExtra("page_index", -1));
        ViewerFragment pager = open(open);
        assertEquals(0, pager.viewPager.getCurrentItem());
        String shown = AppHost.texts(pager.getView());
        assertTrue(shown, shown.contains("[1面][経済][スポーツ]") && shown.contains("[新しい図書館が開館]"));

        // Turning to the second page must set currentIndex to 1, and the newest row logged with
        // action code 91 must hold the expected men_id.
        pager.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.currentIndex);
        try (Cursor c = AdDataDatabase.getInstance(viewer).getReadableDatabase().rawQuery(
                "select men_id from tbl_app_action_data where action_code = '91'", null)) {
            assertTrue(c.moveToLast());
            assertEquals("MTM0502P2", c.getString(0));
        }
    }

    @Test
    public void pageIndexPicksItsPageAndAnUnknownOneFallsBackToTheFirst() throws Exception {
        ViewerHost.openIssue("サンプル新聞 朝刊"); // stores the issue's articles
        // Index 2 lands on the third of the three pages, while 7 lies beyond them and falls back
        // to the first page.
        assertEquals(2, open(textsFor(2)).viewPager.getCurrentItem());
        assertEquals(0, open(textsFor(7)).viewPager.getCurrentItem());
    }

    private static Intent textsFor(int pageIndex) {
        return new Intent().setClassName("selronix.jp.papers", KijiTextAct.class.getName()).putExtra("media_code", "MTM")
                .putExtra("content_date", "20240502").putExtra("content_ver", "2").putExtra("page_index", pageIndex);
    }

    private static ViewerFragment open(Intent intent) throws InterruptedException {
        KijiTextAct texts = Robolectric.buildActivity(KijiTextAct.class, intent).setup().get();
        ViewerFragment pager = (ViewerFragment) texts.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        // Pages load asynchronously; the wait ends once three pages are present, and the assertion
        // fails if the helper gives up first.
        assertTrue(AppHost.runUntil(() -> pager.pages.size() == 3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pager is placed 100 ms later
        return pager;
    }
}
