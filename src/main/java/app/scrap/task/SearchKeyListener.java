/*
 * Makes the Enter key run a search on one of two screens. Action 0 expects host to be a
 * ScrapListAct and any other value a NewsSearchAct; a mismatched host fails the cast with
 * ClassCastException.
 */
package app.scrap.task;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import selronix.jp.papers.scrap.ScrapListAct;
import selronix.jp.papers.search.NewsSearchAct;

public final class SearchKeyListener implements View.OnKeyListener {
    public final Activity host;
    public final int action;

    public SearchKeyListener(Activity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (this.action) {
            case 0:
                ScrapListAct scrapList = (ScrapListAct) this.host;
                // Only the key-down of Enter (ACTION_DOWN, KEYCODE_ENTER 66) is consumed by
                // returning true. The key-up and all other keys return false, so the view still
                // handles them.
                if (event.getAction() == 0 && keyCode == 66) {
                    ((InputMethodManager) scrapList.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // This is the same sequence as ScrapEditClickListener action 1: read the
                    // keyword, update the sort order, then refresh the list.
                    scrapList.keyword = scrapList.searchText.getText().toString();
                    scrapList.updateSortOrder();
                    scrapList.refreshList();
                    return true;
                }

                return false;
            default:
                NewsSearchAct newsSearch = (NewsSearchAct) this.host;
                if (event.getAction() == 0 && keyCode == 66) {
                    ((InputMethodManager) newsSearch.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    NewsSearchAct.submitSearch(newsSearch);
                    return true;
                }

                return false;
        }
    }
}
