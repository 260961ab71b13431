package jp.renrerel.viewer.content_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.DownloadTask;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.viewer.ImageViewerAct;
import selronix.jp.papers.viewer.ViewerHost;
import stubs.server.ContentServer;

/** J19: the bound DownloadService fetches an opened issue's page images; a failed fetch stays queued. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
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
    public void openingAnIssueDownloadsEveryPageAndAFailedOneStaysQueued() throws Exception {
        ImageViewerAct viewer = ViewerHost.openIssue("サンプル新聞 朝刊").get();
        File idt = new File(RuntimeEnvironment.getApplication().getDataDir(), "selronix_jp_papers_admin/contents/MTM/20240502/idt");
        assertTrue("the issue's pages were not all verified", AppHost.runUntil(() -> viewer.contentLoader.allReady));
        // 3 pages, each a thumbnail, a preview and 4 x 4 tiles
        assertEquals(54, idt.list((d, n) -> n.endsWith(".png")).length);
        assertTrue(viewer.contentLoader.partsComplete[2]);

        DownloadTask missing = new DownloadTask();
        missing.url = server.baseUrl() + "/img/MTM/20240502/none.png";
        missing.savePath = new File(idt, "none.png").getPath();
        ViewerHost.downloads.binder.enqueue(new DownloadTask[] {missing});
        AppHost.runUntil(() -> !ViewerHost.downloads.accepting);
        assertTrue("a failed download was dropped", ViewerHost.downloads.queue.contains(missing));
        assertFalse(new File(idt, "none.png").exists());
    }
}
