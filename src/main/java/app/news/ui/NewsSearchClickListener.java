/*
 * Handles the buttons of the news search screen: what 0 finishes the activity, 1 hides the soft
 * keyboard and submits the search, and any other value toggles edit mode using the activity's
 * initialized field as the flag. Edit mode switches the toggle button between white "編集" (edit)
 * and blue "完了" (done) and fades each cached row's container out or in. Header rows are skipped,
 * and unlike the my-news screen no footer is touched.
 */
package app.news.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import selronix.jp.papers.R;
import selronix.jp.papers.search.NewsSearchAct;

public final class NewsSearchClickListener implements View.OnClickListener {
    public final int what;
    public final NewsSearchAct activity;

    public NewsSearchClickListener(NewsSearchAct activity, int i) {
        this.what = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.what) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                InputMethodManager mng = (InputMethodManager) this.activity.getSystemService("input_method");
                // The keyboard is closed before the search starts, using the tapped view's window
                // token; flag 0 asks for no special hide options.
                mng.hideSoftInputFromWindow(v.getWindowToken(), 0);
                NewsSearchAct.submitSearch(this.activity);
                return;
            default:
                TextView btn;
                // initialized true means edit mode is on, so this branch leaves it.
                if (this.activity.initialized) {
                    btn = (TextView) this.activity.findViewById(2131296598);
                    btn.setText("編集");
                    btn.setTextColor(-1);
                    this.activity.initialized = false;
                    if (!(this.activity.adapter == null || this.activity.adapter.items == null)) {
                        for (int j = 0; j < this.activity.adapter.items.size(); j++) {
                            if (this.activity.adapter.items.get(j) != null) {
                                // The holder's icon tag must hold the row's Integer position in
                                // activity.items, set when the row was bound, or the cast fails.
                                int idx0 = ((Integer) ((SearchItemViewHolder) this.activity.adapter.items.get(j)).icon.getTag()).intValue();
                                // Header rows have no delete control, so their container is left
                                // alone.
                                if (!((SearchWordItem2) this.activity.items.get(idx0)).isHeader) {
                                    Animation as = AnimationUtils.loadAnimation(this.activity.getApplicationContext(), R.anim.fade_out);
                                    View l = ((SearchItemViewHolder) this.activity.adapter.items.get(j)).container;
                                    // INVISIBLE (4) keeps row heights stable while the fade-out
                                    // plays; VISIBLE (0) in the other branch shows the container
                                    // again.
                                    l.setVisibility(4);
                                    l.startAnimation(as);
                                }
                            }
                        }
                        return;
                    }
                    return;
                }
                btn = (TextView) this.activity.findViewById(2131296598);
                btn.setText("完了");
                btn.setTextColor(-16776961);
                this.activity.initialized = true;
                if (!(this.activity.adapter == null || this.activity.adapter.items == null)) {
                    for (int i = 0; i < this.activity.adapter.items.size(); i++) {
                        if (this.activity.adapter.items.get(i) != null) {
                            int idx = ((Integer) ((SearchItemViewHolder) this.activity.adapter.items.get(i)).icon.getTag()).intValue();
                            if (!((SearchWordItem2) this.activity.items.get(idx)).isHeader) {
                                Animation as2 = AnimationUtils.loadAnimation(this.activity.getApplicationContext(), R.anim.fade_in);
                                View l2 = ((SearchItemViewHolder) this.activity.adapter.items.get(i)).container;
                                l2.setVisibility(0);
                                l2.startAnimation(as2);
                            }
                        }
                    }
                    return;
                }
                return;
        }
    }
}
