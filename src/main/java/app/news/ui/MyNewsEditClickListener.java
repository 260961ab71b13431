/*
 * Handles the back and edit buttons of the my-news screen: what 0 finishes the activity, and any
 * other value toggles edit mode using the activity's footerAttached field as the flag. Turning
 * edit mode on makes the toggle button blue "完了" (done), fades in each cached row's container and
 * shows the footer. Turning it off restores white "編集" (edit), fades the containers out and hides
 * the footer. Only rows whose thumbnail is visible are animated.
 */
package app.news.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import selronix.jp.papers.R;
import selronix.jp.papers.search.MyNewsAct;

public final class MyNewsEditClickListener implements View.OnClickListener {
    public final int what;
    public final MyNewsAct activity;

    public MyNewsEditClickListener(MyNewsAct activity, int what) {
        this.what = what;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.what) {
            case 0:
                this.activity.finish();
                return;
            default:
                TextView btn;
                // footerAttached true means edit mode is on, so this branch leaves it.
                if (this.activity.footerAttached) {
                    btn = (TextView) this.activity.findViewById(2131296582);
                    btn.setTextColor(-1);
                    btn.setText("編集");
                    this.activity.footerAttached = false;
                    if (!(this.activity.adapter == null || this.activity.adapter.items == null)) {
                        for (int j = 0; j < this.activity.adapter.items.size(); j++) {
                            // Rows whose thumbnail is not VISIBLE (0) keep their container as it
                            // is.
                            if (this.activity.adapter.items.get(j) != null && ((MyNewsViewHolder) this.activity.adapter.items.get(j)).thumbnail.getVisibility() == 0) {
                                Animation as = AnimationUtils.loadAnimation(this.activity.getApplicationContext(), R.anim.fade_out);
                                View l = ((MyNewsViewHolder) this.activity.adapter.items.get(j)).container;
                                // INVISIBLE (4) keeps the row's layout space, so rows do not shift
                                // while the fade-out runs.
                                l.setVisibility(4);
                                l.startAnimation(as);
                            }
                        }
                        // Footer visibility (8 is GONE) changes only when the adapter and its
                        // holder list exist; otherwise only the flag and the button flip.
                        this.activity.footerView.setVisibility(8);
                        return;
                    }
                    return;
                }
                btn = (TextView) this.activity.findViewById(2131296582);
                // -16776961 is opaque blue and marks the done state; the -1 used above is white.
                btn.setTextColor(-16776961);
                btn.setText("完了");
                this.activity.footerAttached = true;
                if (!(this.activity.adapter == null || this.activity.adapter.items == null)) {
                    for (int i = 0; i < this.activity.adapter.items.size(); i++) {
                        if (this.activity.adapter.items.get(i) != null && ((MyNewsViewHolder) this.activity.adapter.items.get(i)).thumbnail.getVisibility() == 0) {
                            Animation as = AnimationUtils.loadAnimation(this.activity.getApplicationContext(), R.anim.fade_in);
                            View l = ((MyNewsViewHolder) this.activity.adapter.items.get(i)).container;
                            l.setVisibility(0);
                            l.startAnimation(as);
                        }
                    }
                    this.activity.footerView.setVisibility(0);
                    return;
                }
                return;
        }
    }
}
