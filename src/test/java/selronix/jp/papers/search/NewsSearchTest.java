/*
 * Tests the viewer's news search. A word entered in NewsSearchAct opens SearchResultAct over the
 * downloaded article index, and the chosen article's place goes back to the viewer. The tests also
 * check the search history and the logged actions after each search. openSearch downloads the
 * given issues through SearchHost and takes viewer menu item 24 to the search screen; enter types
 * a word, presses Enter and returns the next started activity, or null. headlines reads
 * SearchResultAct.items directly, and actions reads codes 40 and 41 with their query from
 * tbl_app_action_data in the order they were logged. Results are handed back by hand through
 * receiveResult.
 */
package selronix.jp.papers.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import selronix.jp.papers.AppHost;
import selronix.jp.papers.R;
import selronix.jp.papers.viewer.ImageViewerAct;
import storage.AdDataDatabase;
import stubs.server.ContentServer;

/** News search by keyword over the downloaded article index, from the viewer's menu. */
@RunWith(RobolectricTestRunner.class)
public class NewsSearchTest {
    private ContentServer server;
    /**
     * Set by openSearch to the last issue's viewer; any result handed back must name this viewer's
     * media and date.
     */
    private ImageViewerAct viewer;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    /** Opens the issues (the last one stays in the viewer) and the viewer's menu item 24. */
    private NewsSearchAct openSearch(String... mediaCodes) throws Exception {
        // Each code is downloaded in turn and only the last viewer is kept, so the last code is
        // the viewer's media.
        viewer = SearchHost.openIssue(mediaCodes);
        viewer.onOptionsItemSelected(new RoboMenuItem(24));
        Intent intent = AppHost.nextStarted();
        assertEquals(NewsSearchAct.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewsSearchAct.class, intent).setup().get();
    }

    private static Intent enter(NewsSearchAct search, String word) throws Exception {
        search.searchInput.setText(word);
        // Only the ACTION_DOWN of Enter is sent, and that alone must start the search.
        search.searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Read from the application's shadow, so a word that starts nothing gives null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String history(NewsSearchAct search) throws Exception {
        AppHost.runUntil(() -> true);
        return AppHost.texts(search.listView);
    }

    private static String headlines(SearchResultAct result) {
        StringBuilder sb = new StringBuilder();
        // Rows whose read flag is set add their title, the others their section, each in brackets.
        for (app.news.ui.NewsArticleInfo row : result.items) sb.append('[').append(row.read ? row.title : row.section).append(']');
        return sb.toString();
    }

    private static String actions() {
        StringBuilder sb = new StringBuilder();
        // Ordering by data_id keeps actions 40 and 41 in the order they were logged.
        for (String[] r : AdDataDatabase.getInstance(RuntimeEnvironment.getApplication())
                .query("SELECT action_code, query FROM tbl_app_action_data WHERE action_code IN ('40','41') ORDER BY data_id")) {
            sb.append(r[0]).append(':').append(r[1]).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void keywordListsMatchingArticlesAndTheChosenOneGoesBackToTheViewer() throws Exception {
        NewsSearchAct search = openSearch("MTM");
        Intent found = enter(search, "春");
        assertEquals(SearchResultAct.class.getName(), found.getComponent().getClassName());
        // The result intent carries the viewer's media code.
        assertEquals("MTM", found.getStringExtra("media_code"));

        SearchResultAct result = Robolectric.buildActivity(SearchResultAct.class, found).setup().get();
        String shown = AppHost.texts(result);
        assertTrue(shown, shown.contains("[サンプル新聞 朝刊 2024年5月2日 朝刊][1面 - 春の交通安全運動が始まる]"));
        assertTrue(shown, shown.contains("[スポーツ - 高校野球、地区大会が開幕][春の高校野球地区大会が開幕した。二十四校が出場する。]"));
        // The issue's 図書館 article does not contain 春, so it must not be listed.
        assertFalse(shown, shown.contains("図書館"));

        // Position 2 is the sports article, after the issue heading and the first match.
        result.listView.performItemClick(null, 2, 2);
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(result) != null));
        Dialog article = AppHost.dialog(result);
        assertTrue(AppHost.texts(article.getWindow().getDecorView()).contains("春の高校野球地区大会が開幕した。"));
        article.findViewById(R.id.kiji_pager_open).performClick();
        Intent chosen = shadowOf(result).getResultIntent();
        assertTrue(result.isFinishing());
        assertEquals("K0502005", chosen.getStringExtra("kiji_id"));
        assertEquals(2, chosen.getIntExtra("page_index", -1));
        // publish_date is the issue date as yyyymmdd, so 20240502 matches the heading 2024年5月2日.
        assertEquals("20240502", chosen.getStringExtra("publish_date"));

        shadowOf(search).receiveResult(found, 0, chosen);
        assertTrue("the search screen stays open", search.isFinishing());
        Intent back = shadowOf(search).getResultIntent();
        // what the viewer's request-2 handler reads to select the article in its own issue
        assertEquals(viewer.contentInfo.mediaCode, back.getStringExtra("media_code"));
        assertEquals(viewer.contentInfo.displayDate, back.getStringExtra("publish_date"));
        assertEquals("K0502005", back.getStringExtra("kiji_id"));
        // One search logs exactly one 41 action with its word.
        assertEquals("41:春", actions());
    }

    @Test
    public void historyKeepsEachWordOnceNewestFirstAndRowsSearchOrDelete() throws Exception {
        NewsSearchAct search = openSearch("MTM");
        enter(search, "春");
        enter(search, "図書館");
        enter(search, "春");
        // Searching 春 again moves it to the top instead of adding a second row; the header row
        // comes first.
        assertEquals("[検索履歴][春][図書館]", history(search));

        // Position 2 is 図書館, below the header and 春; tapping it searches again and moves it to the
        // top.
        search.listView.performItemClick(null, 2, 2);
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("図書館", again.getStringExtra("search_word"));
        assertEquals("[検索履歴][図書館][春]", history(search));

        // This button turns on row editing, so each row shows its delete control.
        search.findViewById(R.id.New_Key_Serch_Button).performClick();
        // Child 2 is now 春, below the header and 図書館.
        search.listView.getChildAt(2).findViewById(R.id.search_word_delete).performClick();
        assertEquals("[検索履歴][図書館]", history(search));
        // Four searches each log 41 with their word, and the delete logs 40 with 春, in that order.
        assertEquals("41:春 41:図書館 41:春 41:図書館 40:春", actions());
    }

    @Test
    public void emptyWordDoesNothingAndAWordWithoutHitsSaysSo() throws Exception {
        NewsSearchAct search = openSearch("MTM");
        // An empty word starts nothing and adds no history row.
        assertNull(enter(search, ""));
        assertEquals("[検索履歴]", history(search));

        Intent none = enter(search, "野菜");
        SearchResultAct result = Robolectric.buildActivity(SearchResultAct.class, none).setup().get();
        // A word with no matches still opens the result screen, which then shows the no-match
        // dialog.
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(result) != null));
        assertTrue(AppHost.texts(AppHost.dialog(result).getWindow().getDecorView()).contains("該当する記事はありません。"));

        Intent noWord = new Intent(RuntimeEnvironment.getApplication(), SearchResultAct.class)
                .putExtra("media_code", "MTM").putExtra("search_word", "");
        // Opened directly with an empty search_word, the result screen finishes at once.
        assertTrue(Robolectric.buildActivity(SearchResultAct.class, noWord).setup().get().isFinishing());
    }

    @Test
    public void thisPaperKeepsToTheViewersMediaWhileAllSearchesEveryStoredIssue() throws Exception {
        // MME is downloaded first and MTM last, so the viewer shows MTM.
        NewsSearchAct search = openSearch("MME", "MTM");
        // の occurs in articles of both issues, so the default scope lists headlines from each.
        SearchResultAct result = Robolectric.buildActivity(SearchResultAct.class, enter(search, "の")).setup().get();
        String all = headlines(result);
        assertTrue(all, all.contains("特集 はじめての登山") && all.contains("高校野球、地区大会が開幕"));

        ((android.widget.RadioButton) result.findViewById(R.id.radio_condition_a1)).setChecked(true);
        String mine = headlines(result);
        assertFalse(mine, mine.contains("特集 はじめての登山"));
        assertTrue(mine, mine.contains("高校野球、地区大会が開幕"));
    }
}
