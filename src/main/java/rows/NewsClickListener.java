package rows;

import android.view.View;

import app.gallelor.MultiViewAdapter;
import selronix.jp.papers.newslist.NewsListAct;

/**
 * Kind 0 is the close button of the news list. Kind 1 is the filter footer: it switches the
 * keyword filter and rebuilds the rows.
 */
public final class NewsClickListener implements View.OnClickListener {
    public final NewsListAct activity;
    public final int kind;

    public NewsClickListener(NewsListAct activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.filterEnabled = !activity.filterEnabled;
                activity.buildItemList();
                activity.adapter = new MultiViewAdapter(activity, activity.getApplicationContext(), activity.items);
                activity.listView.setAdapter(activity.adapter);
                break;
            default:
                break;
        }
    }
}
