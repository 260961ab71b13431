/*
 * Tests the My News keyword list: adding, refusing, reordering, deleting and colouring the
 * keywords kept in tbl_keyword, and searching the article index with a chosen keyword. Before each
 * test a fresh server starts, SearchHost.openIssue downloads MTM's issue, viewer menu item 25
 * yields the MyNewsAct intent, and edit mode is switched on. Helpers read results in three ways:
 * add gives the error dialog text, listed gives the list texts and stored gives the database rows.
 * The result chain is replayed by hand: MyNewsResultAct's result intent is fed to MyNewsAct, and
 * MyNewsAct's own result is checked against the viewer's issue.
 */
package selronix.jp.papers.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import selronix.jp.papers.AppHost;
import selronix.jp.papers.R;
import selronix.jp.papers.viewer.ImageViewerAct;
import stubs.server.ContentServer;

/** My News keywords kept in tbl_keyword and their matches in the downloaded article index. */
@RunWith(RobolectricTestRunner.class)
public class MyNewsTest {
    private ContentServer server;
    /**
     * Kept so the result that My News hands back can be compared with the issue this viewer shows.
     */
    private ImageViewerAct viewer;
    /**
     * Already in edit mode when a test starts; a test taps edit again to leave it before choosing
     * a keyword.
     */
    private MyNewsAct myNews;

    @Before
    public void openMyNews() throws Exception {
        server = AppHost.startServer();
        viewer = SearchHost.openIssue("MTM");
        viewer.onOptionsItemSelected(new RoboMenuItem(25));
        Intent intent = AppHost.nextStarted();
        assertEquals(MyNewsAct.class.getName(), intent.getComponent().getClassName());
        myNews = Robolectric.buildActivity(MyNewsAct.class, intent).setup().get();
        // Edit mode must be on, because add clicks the footer row.
        myNews.findViewById(R.id.My_News_Button_Edit).performClick();
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    /** Taps the footer row "キーワードを追加", types the word and taps 登録する; gives the error shown, or "". */
    private String add(String word) throws Exception {
        // The footer sits after the items, so its position equals items.size(); with two keywords
        // it is position 2.
        myNews.listView.performItemClick(myNews.footerView, myNews.items.size(), myNews.items.size());
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText(word);
        // In this dialog the register button occupies the negative-button slot.
        input.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Calls runUntil with a condition that is already met, so posted work gets a turn and any
        // error dialog is up before it is looked for.
        AppHost.runUntil(() -> true);
        Dialog error = AppHost.dialog(myNews);
        // If there is no dialog, or the input dialog is still the latest one, the word was
        // accepted and the empty string is returned.
        if (error == null || error == input) return "";
        error.dismiss();
        // After dismissing, the texts are still read from the dialog's decor view.
        return AppHost.texts(error.getWindow().getDecorView());
    }

    private String listed() throws Exception {
        AppHost.runUntil(() -> true);
        return AppHost.texts(myNews.listView);
    }

    private static String stored() {
        StringBuilder sb = new StringBuilder();
        // Each row adds its word then its colour with no separator, and rows are joined by spaces,
        // so a single white keyword reads 春#ffffff.
        for (String[] r : SearchHost.rows3("SELECT word, color FROM tbl_keyword ORDER BY data_id")) sb.append(r[0]).append(r[1]).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void addedKeywordIsListedAndItsMatchGoesBackToTheViewer() throws Exception {
        assertEquals("", add("春"));
        assertEquals("", add("図書館"));
        // Rows keep the order they were added in, with the add footer last.
        assertEquals("[春][図書館][キーワードを追加]", listed());
        // Leaving edit mode makes a row tap run a search instead of editing the row.
        myNews.findViewById(R.id.My_News_Button_Edit).performClick();

        // Row 0 is 春; a null view is enough because the click is handled by position.
        myNews.listView.performItemClick(null, 0, 0);
        Intent search = AppHost.nextStarted();
        assertEquals(MyNewsResultAct.class.getName(), search.getComponent().getClassName());
        assertEquals("春", search.getStringExtra("search_word"));
        MyNewsResultAct result = Robolectric.buildActivity(MyNewsResultAct.class, search).setup().get();
        AppHost.runUntil(() -> true);
        String shown = AppHost.texts(result.listView);
        // The first row is the issue heading; of the two matching articles, the second sits at
        // position 2, which is tapped next.
        assertEquals("[20240502 サンプル新聞 朝刊][春の交通安全運動が始まる][高校野球、地区大会が開幕]", shown);

        result.listView.performItemClick(null, 2, 2);
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(result) != null));
        AppHost.dialog(result).findViewById(R.id.kiji_pager_open).performClick();
        Intent chosen = shadowOf(result).getResultIntent();
        assertTrue(result.isFinishing());
        assertEquals("K0502005", chosen.getStringExtra("kiji_id"));
        assertEquals(2, chosen.getIntExtra("page_index", -1));

        // Hands the result back by hand, passing the search intent as the request and the chosen
        // article as the data that MyNewsAct reads.
        shadowOf(myNews).receiveResult(search, 0, chosen);
        assertTrue(myNews.isFinishing());
        Intent back = shadowOf(myNews).getResultIntent();
        assertEquals(viewer.contentInfo.mediaCode, back.getStringExtra("media_code"));
        assertEquals(viewer.contentInfo.displayDate, back.getStringExtra("publish_date"));
        assertEquals("K0502005", back.getStringExtra("kiji_id"));
    }

    @Test
    public void emptyOrDuplicateWordIsRefusedWithItsMessage() throws Exception {
        assertEquals("", add("春"));
        // An empty word is refused with the prompt to type some text.
        assertTrue(add("").contains("文字を入力してください。"));
        assertTrue(add("春").contains("既に登録されています。"));
        // After both refusals only the first 春 is stored, in the default white #ffffff.
        assertEquals("春#ffffff", stored());
    }

    @Test
    public void keywordsMoveUpGetDeletedAndTakeAChosenColour() throws Exception {
        add("春");
        add("図書館");
        add("選挙");
        // Lets the list lay out its rows so that getChildAt can find them.
        listed();
        // Up on the third row (選挙) swaps it with 図書館 above it.
        myNews.listView.getChildAt(2).findViewById(R.id.keyword_row_up).performClick();
        assertEquals("[春][選挙][図書館][キーワードを追加]", listed());
        // Delete on the first row removes 春, and the stored rows follow the list.
        myNews.listView.getChildAt(0).findViewById(R.id.keyword_row_delete).performClick();
        assertEquals("[選挙][図書館][キーワードを追加]", listed());
        assertEquals("選挙#ffffff 図書館#ffffff", stored());

        // data_id is read from the database so that KeywordSettingAct can be opened for 図書館
        // directly.
        String id = SearchHost.rows3("SELECT data_id FROM tbl_keyword WHERE word = '図書館'")[0][0];
        KeywordSettingAct colour = Robolectric.buildActivity(KeywordSettingAct.class,
                new Intent().putExtra("data_id", id)).setup().get();
        // Swatches are found by integer tag; tag 2 must store entry 2 of R.array.keyword_colors.
        colour.findViewById(R.id.KW_Setting_Colors).findViewWithTag(2).performClick();
        String chosen = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.keyword_colors)[2];
        assertEquals("選挙#ffffff 図書館" + chosen, stored());
        // The preview background must take the same colour that was stored.
        assertEquals(android.graphics.Color.parseColor(chosen),
                ((ColorDrawable) colour.findViewById(R.id.KW_Setting_Disp).getBackground()).getColor());

        // An id with no keyword row makes the screen finish at once.
        assertTrue(Robolectric.buildActivity(KeywordSettingAct.class,
                new Intent().putExtra("data_id", "999")).setup().get().isFinishing());
    }
}
