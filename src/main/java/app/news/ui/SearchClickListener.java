/*
 * Dispatches several click actions from one class, and the type of target depends on what. what 0
 * expects a MyNewsResultAct and finishes it, and 1 expects the search list's MultiTypeListAdapter
 * and deletes the tapped row. Any other value expects a SearchResultAct and finishes it; a
 * mismatched target throws ClassCastException.
 */
package app.news.ui;

import android.view.View;

import java.util.TimeZone;

import app.gallelor.MultiTypeListAdapter;
import app.keywords.ColorRule;
import model.SearchWordRecord;
import app.database.AppDatabaseHelper;
import selronix.jp.papers.search.MyNewsResultAct;
import selronix.jp.papers.search.NewsSearchAct;
import selronix.jp.papers.search.SearchResultAct;
import storage.AdDataDatabase;
import store.KeywordDao;
import app.util.CommonUtils;

public final class SearchClickListener implements View.OnClickListener {
    public final int what;
    public final Object target;

    public SearchClickListener(int i, Object obj) {
        this.what = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View v) {
        switch (this.what) {
            case 0:
                ((MyNewsResultAct) this.target).finish();
                return;
            case 1:
                int index = ((Integer) v.getTag()).intValue();
                NewsSearchAct activity = (NewsSearchAct) ((MultiTypeListAdapter) this.target).activity;
                SearchWordItem2 item = (SearchWordItem2) activity.items.get(index);
                // Header rows cannot be deleted. For any other row, an app action with code "40",
                // the date and timestamp in Tokyo time and the word is recorded first.
                if (!item.isHeader) {
                    AdDataDatabase.getInstance(activity.getApplicationContext()).insertAppAction(CommonUtils.formatDate(System.currentTimeMillis(), TimeZone.getTimeZone("Asia/Tokyo")), "40", CommonUtils.formatDateTime(System.currentTimeMillis(), TimeZone.getTimeZone("Asia/Tokyo")), item.word, "", "", "");
                    // History rows index into activity.history and are removed from tbl_searchword
                    // by id; keyword rows index into activity.emptyList and are removed through
                    // KeywordDao.
                    if (item.isHistory) {
                        SearchWordRecord word = (SearchWordRecord) activity.history.get(item.index);
                        new AppDatabaseHelper(activity.getApplicationContext(), 4)
                                .execSqlInTransaction("DELETE FROM tbl_searchword WHERE data_id = '" + word.id + "';");
                    } else {
                        KeywordDao.deleteKeyword(activity.getApplicationContext(), (ColorRule) activity.emptyList.get(item.index));
                    }
                    // Reloads the list so the deleted row disappears.
                    activity.loadHistory();
                }
                return;
            default:
                ((SearchResultAct) this.target).finish();
                return;
        }
    }
}
