/*
 * Covers ScrapListAct: listing saved scraps, filtering by a search word with the button or the
 * Enter key, switching the sort tabs, deleting a row from edit mode after confirming, cancelling
 * such a delete, and showing the empty message. Scraps are written first with
 * ScrapSteps.saveScraps and read back through stored(), which returns getScrapList(3). rows()
 * gathers the texts of the list view so that the order of titles can be matched.
 */
package selronix.jp.papers.scrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.AppDatabaseHelper;
import app.scrap.ScrapData;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.R;
import stubs.server.ContentServer;

/** The saved scraps listed from the home drawer, filtered by a word, deleted. */
@RunWith(RobolectricTestRunner.class)
public class ScrapListTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    /**
     * A new helper on each call reads the table as it stands at that moment.
     */
    private static ArrayList<ScrapData> stored() {
        return new AppDatabaseHelper(RuntimeEnvironment.getApplication(), 2).getScrapList(3);
    }

    private static String rows(ScrapListAct list) {
        return AppHost.texts(list.findViewById(R.id.scrap_list_view));
    }

    @Test
    public void homeDrawerListsScrapsFiltersByWordAndDeletesOne() throws Exception {
        // The drawer intent is taken before saving but the activity is built after it, so both
        // scraps are in the database when the list loads.
        Intent next = ScrapSteps.drawer(AppHost.home(), 2);
        ScrapSteps.saveScraps(new String[]{"首相が会見", "会見の本文", "MTE", "20240101"},
                new String[]{"天気は晴れ", "晴れの本文", "R02", "20240102"});
        assertEquals(ScrapListAct.class.getName(), next.getComponent().getClassName());
        ScrapListAct list = Robolectric.buildActivity(ScrapListAct.class, next).setup().get();
        assertTrue(rows(list), rows(list).contains("首相が会見") && rows(list).contains("天気は晴れ"));

        ((EditText) list.findViewById(R.id.scrap_list_search_text)).setText("会見");
        list.findViewById(R.id.scrap_list_search_button).performClick();
        assertTrue(rows(list), AppHost.runUntil(() -> rows(list).contains("首相が会見") && !rows(list).contains("天気は晴れ")));

        list.findViewById(R.id.scrap_list_edit).performClick();
        ListView view = list.findViewById(R.id.scrap_list_view);
        // The image path of the first row is kept to check that deleting the scrap also removes
        // its file.
        String doomed = ((ScrapData) list.items.get(0)).imagePath;
        // Edit mode gives each row a select control, and tapping it asks to delete that row's
        // scrap by title.
        view.getChildAt(0).findViewById(R.id.scrap_row_select).performClick();
        AppHost.runUntil(() -> AppHost.dialog(list) != null);
        Dialog dialog = AppHost.dialog(list);
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("「首相が会見」\nを削除しますか？"));
        dialog.findViewById(R.id.dm_btn_pos).performClick();
        AppHost.runUntil(() -> AppHost.dialog(list) == null);

        assertEquals(1, stored().size());
        assertEquals("天気は晴れ", stored().get(0).title);
        assertFalse("the image stays", new File(doomed).exists());
        assertFalse(list.isFinishing());
        // The back button finishes the list, possibly later, so the check polls.
        list.findViewById(R.id.scrap_list_back).performClick();
        assertTrue(AppHost.runUntil(list::isFinishing));
    }

    @Test
    public void withoutScrapsTheEmptyMessageShows() throws Exception {
        // Built with no intent and no saved scraps, the list hides its view and shows the empty
        // message.
        ScrapListAct list = Robolectric.buildActivity(ScrapListAct.class).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.scrap_list_empty).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.scrap_list_view).getVisibility());
    }

    @Test
    public void tabsSortByPaperDateOrSaveTimeEnterFiltersAndCancelKeeps() throws Exception {
        ScrapSteps.saveScraps(new String[]{"A記事", "本文", "MTE", "20240105"},
                new String[]{"B記事", "本文", "R02", "20240101"}, new String[]{"C記事", "本文", "MTE", "20240103"});
        ScrapListAct list = Robolectric.buildActivity(ScrapListAct.class).setup().get();
        // The initial order puts B before A and C. radioButton2 orders by paper date, newest first
        // (A 20240105, C 20240103, B 20240101), and radioButton3 by save time, latest first (C, B,
        // A).
        assertTrue(rows(list), rows(list).matches(".*B記事.*A記事.*C記事.*"));
        list.findViewById(R.id.radioButton2).performClick();
        assertTrue(rows(list), AppHost.runUntil(() -> rows(list).matches(".*A記事.*C記事.*B記事.*")));
        list.findViewById(R.id.radioButton3).performClick();
        assertTrue(rows(list), AppHost.runUntil(() -> rows(list).matches(".*C記事.*B記事.*A記事.*")));

        EditText word = list.findViewById(R.id.scrap_list_search_text);
        word.setText("B記");
        // A key-down Enter on the search field filters the list the same way the search button
        // does.
        word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(rows(list), AppHost.runUntil(() -> rows(list).contains("B記事") && !rows(list).contains("A記事")));

        list.findViewById(R.id.scrap_list_edit).performClick();
        ((ListView) list.findViewById(R.id.scrap_list_view)).getChildAt(0).findViewById(R.id.scrap_row_select).performClick();
        AppHost.runUntil(() -> AppHost.dialog(list) != null);
        // The negative button closes the dialog, and all three scraps must remain stored.
        AppHost.dialog(list).findViewById(R.id.dm_btn_neg).performClick();
        AppHost.runUntil(() -> AppHost.dialog(list) == null);
        assertEquals(3, stored().size());
    }
}
