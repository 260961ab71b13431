/*
 * Reruns the search whenever the radio selection changes. Both values of what make the same
 * performSearch call, and the checked id is not passed on, so the search receives no selection
 * from this listener.
 */
package app.news.ui;

import android.widget.RadioGroup;

import selronix.jp.papers.search.SearchResultAct;

public final class SearchResultRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final int what;
    public final SearchResultAct activity;

    public SearchResultRadioListener(SearchResultAct activity, int what) {
        this.what = what;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (this.what) {
            case 0: {
                int mode = SearchResultAct.DEFAULT_SEARCH_MODE;
                this.activity.performSearch();
                return;
            }
            default: {
                int mode = SearchResultAct.DEFAULT_SEARCH_MODE;
                this.activity.performSearch();
                return;
            }
        }
    }
}
