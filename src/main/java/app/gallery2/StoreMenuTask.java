/*
 * Runs on the StoreAct2 handler to change the drawer menu or the overlay, chosen by type. Type 0
 * adds the notice entry, menu id 2, at the top, and any type other than 0 to 3 removes every entry
 * with that id. Type 1 asks for logout confirmation, with a fresh StoreActionCallbacks as
 * listener. Types 2 and 3 show and hide the overlay frame when it exists.
 */
package app.gallery2;

import android.view.View;

import java.util.ArrayList;

import app.gallelor.MenuEntry;
import selronix.jp.papers.R;
import selronix.jp.papers.home.StoreAct2;
import selronix.jp.papers.viewer.CustomMenuView;

public final class StoreMenuTask implements Runnable {

	public final int type;

    public final StoreAct2 activity;

    public StoreMenuTask(final StoreAct2 activity, final int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                // Adds the notice entry at the top of the menu.
                if (!activity.menuView.hasSectionItem()) {
                    CustomMenuView view = activity.menuView;
                    String label = activity.getString(R.string.store_app_notice);
                    MenuEntry entry = new MenuEntry(2, label);
                    view.menuItems.add(0, entry);
                    // The adapter is told after the list changes so the menu redraws with the new
                    // entry.
                    view.adapter.notifyDataSetChanged();
                }
                return;
            case 1:
                activity.showConfirmDialog("ログアウト", "ログアウトしますか？",
                        "キャンセル",
                        "ログアウト",
                        new StoreActionCallbacks(activity)
                );
                return;
            case 2:
                if (activity.overlayFrame != null) {
                    activity.overlayFrame.setVisibility(View.VISIBLE);
                }
                return;
            case 3:
                if (activity.overlayFrame != null) {
                    activity.overlayFrame.setVisibility(View.GONE);
                }
                return;
            default:
                // Removes the notice entries from the menu.
                if (activity.menuView.hasSectionItem()) {
                    CustomMenuView view = activity.menuView;
                    ArrayList items = view.menuItems;
                    if (items != null) {
                        int i;
                        // Walking from the end lets removals happen without shifting the entries
                        // not yet checked; for example, ids [2, 1, 2] lose index 2, then index 0,
                        // leaving [1].
                        for (i = items.size() - 1; i >= 0; --i) {
                            if (((MenuEntry) items.get(i)).menuId == 2) {
                                items.remove(i);
                            }
                        }
                        view.adapter.notifyDataSetChanged();
                    }
                }
                return;
        }
	}
}
