/*
 * Opens the sample morning issue in the viewer, selects option item 23, and builds NewsListAct
 * from the intent the viewer starts, then checks the headline rows grouped under page titles.
 * Tapping the fifth row opens an article dialog, and its jump button finishes the list. The list's
 * result is handed back to the viewer with receiveResult, after which the viewer must move to page
 * index 1 and hold a pending hit on article K0502003. A second test opens an issue dated 20240501
 * that has no article rows and expects an empty list.
 */
package selronix.jp.papers.newslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import app.contents.ChapterInfo;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.viewer.ImageViewerAct;
import selronix.jp.papers.viewer.ViewerHost;
import stubs.server.ContentServer;

/** The viewer's article list shows an issue's headlines by page; one article's text leads back to it in the viewer. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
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
    public void articleListShowsHeadlinesAndJumpsToTheArticle() throws Exception {
        ImageViewerAct viewer = ViewerHost.openIssue("サンプル新聞 朝刊").get();
        RoboMenu menu = new RoboMenu(viewer);
        viewer.onCreateOptionsMenu(menu);
        viewer.onOptionsItemSelected(menu.findItem(23));
        Intent open = AppHost.nextStarted();
        NewsListAct list = Robolectric.buildActivity(NewsListAct.class, open).setup().get();
        assertTrue(AppHost.texts(list).contains("[1面][新しい図書館が開館][春の交通安全運動が始まる][経済][地元企業が新工場を建設]"));

        // Position 4 is the fifth entry of the text checked above, the headline whose article body
        // mentions a new factory.
        list.listView.performItemClick(list.listView.getAdapter().getView(4, null, list.listView), 4, 4);
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(list) != null));
        Dialog article = AppHost.dialog(list);
        String shown = AppHost.texts(article.getWindow().getDecorView());
        assertTrue(shown, shown.contains("地元の部品メーカーが郊外に新工場を建設すると発表した。"));
        // The label may sit inside a child view that is not clickable, so the loop climbs to the
        // nearest clickable ancestor before clicking.
        View jump = ViewerHost.find(article.getWindow().getDecorView(), "紙面へ");
        while (!jump.isClickable()) jump = (View) jump.getParent();
        jump.performClick();
        assertTrue(list.isFinishing());

        // The finished list's result code and intent are fed to the viewer by hand, paired with
        // the intent that opened the list.
        shadowOf(viewer).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue("page " + viewer.currentPage, AppHost.runUntil(() -> viewer.currentPage == 1));
        assertEquals("K0502003", ((ChapterInfo) viewer.pendingHit.owner).kid);
    }

    @Test
    public void issueWithoutArticleRowsLeavesTheListEmpty() throws Exception {
        Intent open = new Intent().putExtra("media_code", "MTM").putExtra("publish_date", "20240501").putExtra("version", "1");
        open.setClassName("selronix.jp.papers", NewsListAct.class.getName());
        NewsListAct list = Robolectric.buildActivity(NewsListAct.class, open).setup().get();
        assertEquals(0, list.listView.getCount());
    }
}
