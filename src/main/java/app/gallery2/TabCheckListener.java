/*
 * Reacts to a radio group change for one of two screens, chosen by type. For type 0 it restyles
 * the two StoreAct2 tab buttons, sets the header, moves the pager and stores the chosen page in
 * the "setting" preferences under selected_tab. The left tab also posts StoreMenuTask type 0 to
 * add the notice entry, and the right tab refreshes the labels. Any other type re-sorts and
 * refreshes the ScrapListAct list.
 */
package app.gallery2;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import selronix.jp.papers.R;
import selronix.jp.papers.home.StoreAct2;
import selronix.jp.papers.scrap.ScrapListAct;

public final class TabCheckListener implements RadioGroup.OnCheckedChangeListener {

	public final int type;

    public final FragmentActivity fragment;

    public TabCheckListener(
            final FragmentActivity fragment,
            final int type
    ) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(final RadioGroup group, final int id) {
        switch (type) {
            case 0:
                StoreAct2 act = (StoreAct2) fragment;
                // The selected tab's text turns white and the other tab's turns black.
                int colorPrimary = Color.parseColor("#FFFFFF");
                int colorAccent = Color.parseColor("#000000");
                // Any checked id other than the left button's is handled as the right tab.
                if (act.tabButtonLeft.getId() == id) {
                    act.tabButtonLeft.setTextColor(colorPrimary);
                    act.tabButtonRight.setTextColor(colorAccent);
                    ((TextView) act.findViewById(R.id.header_title)).setText("ホーム");
                    act.selectedTab = 0;
                    act.pager.setCurrentItem(0);
                    // The stored value is read back from the pager after the move, not taken from
                    // the constant.
                    int index = act.pager.getCurrentItem();
                    android.content.SharedPreferences pref = act.getSharedPreferences("setting", Context.MODE_PRIVATE);
                    // commit writes the preference synchronously before returning; its result is
                    // ignored.
                    pref.edit().putInt("selected_tab", index).commit();

                    // The handler is read and used while holding the activity's monitor, so this
                    // step does not interleave with other code synchronized on the activity.
                    // Nothing is posted when the handler is null.
                    synchronized (act) {
                        Handler p = act.handler;
                        if (p != null) {
                            p.post(new StoreMenuTask(act, 0));
                        }
                    }
                } else {
                    act.tabButtonLeft.setTextColor(colorAccent);
                    act.tabButtonRight.setTextColor(colorPrimary);
                    ((TextView) act.findViewById(R.id.header_title)).setText("ホーム");
                    act.selectedTab = 1;
                    act.pager.setCurrentItem(1);

                    int index = act.pager.getCurrentItem();
                    android.content.SharedPreferences pref = act.getSharedPreferences("setting", Context.MODE_PRIVATE);
                    pref.edit().putInt("selected_tab", index).commit();

                    act.refreshLabels();
                }
                return;
            default:
                ScrapListAct act2 = (ScrapListAct) fragment;
                act2.updateSortOrder();
                act2.refreshList();
                return;
        }
    }
}
