/*
 * Handles two per-row buttons of the my-news keyword list. The view's tag is the row's position in
 * the activity's items, and that row's SearchWordItem.index points into the activity's entries.
 * what 0 moves the keyword up one place and rewrites every keyword to storage in the new order;
 * any other value deletes that keyword. Both paths end with refreshList so the screen shows what
 * is stored.
 */
package app.news.ui;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import app.gallelor.MultiTypeListAdapter;
import app.keywords.ColorRule;
import selronix.jp.papers.search.MyNewsAct;
import store.KeywordDao;
import app.common.FileUtils;

public final class MyNewsItemClickListener implements View.OnClickListener {
    public final int what;
    public final MultiTypeListAdapter adapter;

    public MyNewsItemClickListener(MultiTypeListAdapter adapter, int what) {
        this.what = what;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        switch (this.what) {
            case 0: {
                int position = ((Integer) v.getTag()).intValue();
                MyNewsAct mNA = (MyNewsAct) this.adapter.activity;
                SearchWordItem ikeyp = (SearchWordItem) mNA.items.get(position);
                // The first keyword (index 0) has nothing above it, so a tap on it changes
                // nothing.
                if (ikeyp.index > 0) {
                    int index0 = ikeyp.index - 1;
                    // Swaps with the previous entry; for example, entries [A, B, C] with B tapped
                    // (index 1) become [B, A, C].
                    ColorRule dobjIk = (ColorRule) mNA.entries.get(ikeyp.index);
                    ColorRule dobjIkm1 = (ColorRule) mNA.entries.get(index0);
                    mNA.entries.set(ikeyp.index, dobjIkm1);
                    mNA.entries.set(index0, dobjIk);
                    Context contxt = mNA.getApplicationContext();
                    ArrayList entries = mNA.entries;
                    // Every entry is deleted and stored again so the saved order follows the list
                    for (int index3 = 0; index3 < entries.size(); index3++) {
                        ColorRule rule0 = (ColorRule) entries.get(index3);
                        KeywordDao.deleteKeyword(contxt, rule0);
                        String str0 = rule0.keyword;
                        String str1 = rule0.color;
                        ArrayList strTag = rule0.excludeWords;
                        String strTagJoined = "";
                        // FileUtils.concat with "," is applied after every exclude word except the
                        // last, so three words get two separators; a null or empty list stores "".
                        if (!(strTag == null || strTag.size() == 0)) {
                            int i;
                            for (i = 0; i < strTag.size(); i++) {
                                strTagJoined = strTagJoined + ((String) strTag.get(i));
                                if (i != strTag.size() - 1) {
                                    strTagJoined = FileUtils.concat(strTagJoined, ",");
                                }
                            }
                        }
                        KeywordDao.insertKeyword(contxt, str0, str1, strTagJoined);
                    }
                    mNA.refreshList();
                }
                return;
            }
            default: {
                int index = ((Integer) v.getTag()).intValue();
                MyNewsAct activity = (MyNewsAct) this.adapter.activity;
                SearchWordItem item = (SearchWordItem) activity.items.get(index);
                // Only storage is changed here; the in-memory lists catch up through refreshList.
                KeywordDao.deleteKeyword(activity.getApplicationContext(), (ColorRule) activity.entries.get(item.index));
                activity.refreshList();
                return;
            }
        }
    }
}
