/*
 * Handles three clicks on the scrap list screen, chosen by action code: 0 starts loading, 1 runs a
 * keyword search and any other value toggles edit mode. The search hides the keyboard, reads the
 * keyword from searchText and calls updateSortOrder before refreshList, the same steps
 * SearchKeyListener runs on Enter. Edit mode is kept in activity.hasFilter and shown through each
 * row's selectIcon.
 */
package app.scrap.task;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.gallelor.MultiTypeListAdapter;

import selronix.jp.papers.R;
import selronix.jp.papers.scrap.ScrapListAct;

public final class ScrapEditClickListener implements View.OnClickListener {
    public final ScrapListAct activity;
    public final int action;

    public ScrapEditClickListener(ScrapListAct activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                int status = ScrapListAct.DEFAULT_VALUE;
                this.activity.startLoading();
                return;
            // default is written before case 1 but matches only the other values. Its return keeps
            // it from falling through into case 1.
            default:
                // Toggle edit mode and show or hide the selection icons
                TextView commandView = (TextView) this.activity.findViewById(R.id.topBarCommand);
                MultiTypeListAdapter adapter;
                ScrapItemViewHolder holder;
                // hasFilter true means edit mode is on. Tapping then relabels the command "編集"
                // (Edit), clears the flag and fades icons out; otherwise the label becomes "完了"
                // (Done), the flag is set and icons fade in.
                if (this.activity.hasFilter) {
                    commandView.setText("編集");
                    this.activity.hasFilter = false;
                    adapter = this.activity.adapter;
                    // adapter.items is read as a list of ScrapItemViewHolder, and null entries are
                    // skipped. Only icons not already in the target state are animated, so
                    // repeated toggles don't replay the fade. Hidden icons use INVISIBLE (4),
                    // which keeps their layout space.
                    if (adapter != null && adapter.items != null) {
                        for (int index = 0; index < this.activity.adapter.items.size(); ++index) {
                            if (this.activity.adapter.items.get(index) != null) {
                                holder = (ScrapItemViewHolder) this.activity.adapter.items.get(index);
                                if (holder.selectIcon.getVisibility() == 0) {
                                    Animation animation = AnimationUtils.loadAnimation(this.activity.getApplicationContext(), R.anim.fade_out);
                                    holder.selectIcon.setVisibility(4);
                                    holder.selectIcon.startAnimation(animation);
                                }
                            }
                        }
                    }
                } else {
                    commandView.setText("完了");
                    this.activity.hasFilter = true;
                    adapter = this.activity.adapter;
                    if (adapter != null && adapter.items != null) {
                        for (int index = 0; index < this.activity.adapter.items.size(); ++index) {
                            if (this.activity.adapter.items.get(index) != null) {
                                holder = (ScrapItemViewHolder) this.activity.adapter.items.get(index);
                                if (holder.selectIcon.getVisibility() != 0) {
                                    Animation animation = AnimationUtils.loadAnimation(this.activity.getApplicationContext(), R.anim.fade_in);
                                    holder.selectIcon.setVisibility(0);
                                    holder.selectIcon.startAnimation(animation);
                                }
                            }
                        }
                    }
                }
                return;
            case 1:
                ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
                this.activity.keyword = this.activity.searchText.getText().toString();
                this.activity.updateSortOrder();
                this.activity.refreshList();
        }

    }
}
