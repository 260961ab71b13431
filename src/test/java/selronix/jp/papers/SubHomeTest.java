/*
 * Covers the sub-edition screen. subHome() asks home to start "SUB", checks that this opens
 * SubHomeAct and waits until its expandable group list has an adapter. It then expands the first
 * group so the edition rows can be read and clicked. Both tests build on that state. A plain row
 * opens its edition in the image viewer and remembers its media code. A row with a visible icon
 * asks for a login and then opens that edition's back numbers.
 */
package selronix.jp.papers;

import selronix.jp.papers.AppHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selronix.jp.papers.backnumber.BacknumberAct;
import selronix.jp.papers.home.StoreAct2;
import selronix.jp.papers.viewer.ImageViewerAct;
import stubs.server.ContentServer;

/** The sub-edition screen reached from home's sub-media item; a row opens its edition. */
@RunWith(RobolectricTestRunner.class)
public class SubHomeTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    private static SubHomeAct subHome() throws Exception {
        StoreAct2 home = AppHost.home();
        // With this code, home starts the sub-edition screen instead of a viewer.
        home.startDownload("SUB");
        Intent next = AppHost.nextStarted();
        assertEquals(SubHomeAct.class.getName(), next.getComponent().getClassName());
        SubHomeAct act = Robolectric.buildActivity(SubHomeAct.class, next).setup().get();
        // The list and its adapter appear only after the data arrives. Wrapping the poll in
        // assertTrue makes a timeout fail here instead of as a NullPointerException later.
        assertTrue(AppHost.runUntil(() -> act.groupList != null && act.groupList.getExpandableListAdapter() != null));
        // With group 0 expanded, the header sits at flat position 0 and its two children at
        // positions 1 and 2.
        act.groupList.expandGroup(0);
        return act;
    }

    @Test
    public void rowOpensItsEditionInTheViewer() throws Exception {
        SubHomeAct act = subHome();
        ExpandableListAdapter adapter = act.groupList.getExpandableListAdapter();
        // AppHost.texts wraps text in square brackets, as the next check shows. They are stripped
        // here to compare the group title alone.
        assertEquals("関東", AppHost.texts(adapter.getGroupView(0, true, null, act.groupList)).replaceAll("[\\[\\]]", ""));
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("[地域版 東部]", AppHost.texts(adapter.getChildView(0, 0, false, null, act.groupList)));
        // Flat position 1 is child 0, the first edition, whose code is R01.
        act.groupList.performItemClick(null, 1, 0);
        Intent viewer = AppHost.nextStarted();
        assertEquals(ImageViewerAct.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("contentJsonUrl").endsWith("/content/R01/20240502/content.json"));
        // The chosen edition's code is saved under key "media" in the private preferences file
        // "media".
        assertEquals("R01", act.getSharedPreferences("media", 0).getString("media", ""));
    }

    @Test
    public void paidEditionAsksLoginThenOpensItsBackNumbers() throws Exception {
        SubHomeAct act = subHome();
        // Child 1 is the second edition (R02). Its icon_view is visible, and the tap on it is what
        // starts the login.
        View row = act.groupList.getExpandableListAdapter().getChildView(0, 1, true, null, act.groupList);
        View icon = row.findViewById(R.id.icon_view);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        // Logs in with the stub server's test account. Only after that is BacknumberAct started
        // for R02.
        AppHost.login(act, "reader01", "pass0001");
        Intent next = AppHost.nextStarted();
        assertEquals(BacknumberAct.class.getName(), next.getComponent().getClassName());
        assertEquals("R02", next.getStringExtra("media_code"));
    }
}
