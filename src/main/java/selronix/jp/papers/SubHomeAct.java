/*
 * Activity that lists media groups in an expandable list and opens an item's back-number screen,
 * or first fetches its content. `onStart` runs a `SubHomeUpdateTask` on a new thread, and progress
 * show and hide are posted to the UI `handler` as the same task type with modes 1 and 2.
 * `buildGroupList` turns `groups` into maps for `ExpandableAdapter` and restores each group's
 * expanded state from the "setting" preferences, which `saveExpandedState` writes. `openMedia`
 * finds the item in the cached list under `tabKey` and chooses a path from its paid flag, the auth
 * status and the stored purchase record.
 */
package selronix.jp.papers;

import app.net.TaskHolder;

import app.common.FileUtils;

import app.contents.MediaGroup;
import app.contents.MediaListResponse;
import app.contents.ContentItem;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import app.actionbar.ClickDispatcher;

import app.overlay.ExpandableAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import selronix.jp.papers.backnumber.BacknumberAct;

import app.download.SubHomeUpdateTask;
import app.download.ChildClickListener;
import app.download.SubHomeCallback;
import app.download.PageGroup;
import app.download.PageItem;
import app.download.ScrapHelper;
import app.download.ContentLoadRunnable;
import app.download.BaseActivity;
import app.download.RetryDialogFragment;

import app.legacy.LoggingUtils;

public class SubHomeAct extends BaseActivity {
    public ArrayList groups;
    public ExpandableListView groupList;
    public final String tabKey = "SUB";
    public final Handler handler = new Handler();
    public FrameLayout contentFrame = null;

    public static void saveExpandedState(SubHomeAct act, int i, boolean z) {
        SharedPreferences prefs = act.getSharedPreferences("setting", 0);
        // The key suffix has to match the `groupIndex` that `buildGroupList` reads back.
        // `commit()` writes synchronously.
        prefs.edit().putBoolean("sub_home_expanded_group_" + String.valueOf(i), z).commit();
    }

    /**
     * It touches views, so it must run on the UI thread, and only after `groups` has been filled.
     */
    public static void buildGroupList(SubHomeAct act) {
        ((FrameLayout) act.findViewById(R.id.home)).setOnClickListener(new ClickDispatcher(7, act));
        act.groupList = (ExpandableListView) act.findViewById(R.id.list);
        ArrayList groups = new ArrayList();
        ArrayList children = new ArrayList();
        for (int i = 0; i < act.groups.size(); i++) {
            HashMap group = new HashMap();
            group.put("TITLE", ((PageGroup) act.groups.get(i)).groupName);
            groups.add(group);
            ArrayList child = new ArrayList();
            for (int j = 0; j < ((PageGroup) act.groups.get(i)).items.size(); j++) {
                HashMap item = new HashMap();
                item.put("title", ((PageItem) ((PageGroup) act.groups.get(i)).items.get(j)).title);
                item.put("mediaCode", ((PageItem) ((PageGroup) act.groups.get(i)).items.get(j)).code);
                // The empty strings give every child map the same keys. `groupCount` and
                // `contentsCount` record the list positions as strings, and `hasBacknumber` is "1"
                // when the item is cached.
                item.put("contentsID", "");
                item.put("publishDate", "");
                item.put("contentsInfoUri", "");
                item.put("groupCount", String.valueOf(i));
                item.put("contentsCount", String.valueOf(j));
                item.put("hasBacknumber", ((PageItem) ((PageGroup) act.groups.get(i)).items.get(j)).cached ? "1" : "0");
                child.add(item);
            }
            children.add(child);
        }
        ExpandableAdapter adapter = new ExpandableAdapter(act, act.getApplicationContext(), groups, new String[]{"TITLE"}, new int[]{R.id.group_title}, children, new String[]{"", "title", "mediaCode", "contentsID", "publishDate", "groupCount", "contentsCount", "hasBacknumber"}, new int[]{R.id.item_title});
        act.groupList.setAdapter(adapter);
        // The saved state is looked up by the group's `groupIndex`, not its position in the list.
        // Groups with nothing saved stay collapsed.
        for (int i2 = 0; i2 < act.groups.size(); i2++) {
            int g = ((PageGroup) act.groups.get(i2)).groupIndex;
            SharedPreferences prefs = act.getSharedPreferences("setting", 0);
            boolean is_expanded = prefs.getBoolean("sub_home_expanded_group_" + String.valueOf(g), false);
            if (is_expanded) {
                act.groupList.expandGroup(i2);
            } else {
                act.groupList.collapseGroup(i2);
            }
        }
        act.groupList.setOnChildClickListener(new ChildClickListener(act));
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is `Window.FEATURE_NO_TITLE`.
        requestWindowFeature(1);
        setContentView(R.layout.sub_home);
        this.contentFrame = (FrameLayout) findViewById(R.id.sub_home_body);
    }

    @Override // android.app.Activity
    public final void onStart() {
        super.onStart();
        // Each start creates a new background thread for the refresh.
        new Thread(new SubHomeUpdateTask(this, 0)).start();
    }

    @Override // app.download.BaseActivity
    public final void showProgress() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(new SubHomeUpdateTask(this, 1));
        }
    }

    @Override // app.download.BaseActivity
    public final void hideProgress() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(new SubHomeUpdateTask(this, 2));
        }
    }

    public final void openBacknumber(String mediaCode) {
        Intent intent = new Intent(getApplicationContext(), BacknumberAct.class);
        intent.putExtra("media_code", mediaCode);
        startActivity(intent);
    }

    public final void openMedia(String mediaCode) {
        ContentItem item;
        showProgress();
        // Only the first media group of the cached response is searched, in a linear scan by
        // `mediaCode`. If nothing matches, `item` stays null and the progress indicator is hidden.
        MediaListResponse res = (MediaListResponse) this.appComponent.subMediaLists.get(this.tabKey);
        ContentItem item2 = null;
        int i = 0;
        while (true) {
            if (i < ((MediaGroup) res.mediaGroups.get(0)).items.size()) {
                if (!((ContentItem) ((MediaGroup) res.mediaGroups.get(0)).items.get(i)).mediaCode.equals(mediaCode)) {
                    i++;
                } else {
                    item = (ContentItem) ((MediaGroup) res.mediaGroups.get(0)).items.get(i);
                    break;
                }
            } else {
                item = item2;
                break;
            }
        }
        if (item == null) {
            hideProgress();
            return;
        }
        // Items that are not paid open the back-number screen directly.
        if (item.paid) {
            long serverTime = this.appComponent.mediaList.serverTime;
            int app_auth_status = LoggingUtils.getAuthStatus(getApplicationContext(), serverTime);
            // Status 2 starts a temporary download, and status 3 shows a retry dialog that cannot
            // be cancelled. Both carry a `SubHomeCallback` for this media code and return without
            // calling `hideProgress`.
            if (app_auth_status == 2) {
                TaskHolder task = new TaskHolder(this, this.handler, 23);
                SubHomeCallback cb = new SubHomeCallback(this, mediaCode);
                task.startTempDownload(getApplicationContext(), cb, this.appComponent);
                return;
            }
            if (app_auth_status == 3) {
                SubHomeCallback cb2 = new SubHomeCallback(this, mediaCode);
                Handler handler = new Handler();
                if (!isFinishing()) {
                    getSupportFragmentManager();
                    RetryDialogFragment dialog = new RetryDialogFragment();
                    dialog.setCancelable(false);
                    dialog.callback = cb2;
                    FragmentManager ft = getSupportFragmentManager();
                    androidx.fragment.app.FragmentTransaction ft2 = ft.beginTransaction();
                    ft2.add(dialog, null);
                    // `commitAllowingStateLoss` lets the dialog be added even after the activity
                    // state has been saved.
                    ft2.commitAllowingStateLoss();
                    return;
                }
                return;
            }
            // `paid` is true when no purchase record is stored. Only a stored purchase that has
            // not expired opens the back-number screen at once; otherwise the content is loaded on
            // a new thread.
            boolean paid = ScrapHelper.loadPurchase(getApplicationContext(), mediaCode) == null;
            boolean expire = ScrapHelper.isPurchaseExpired(getApplicationContext(), serverTime, mediaCode);
            if (!paid && !expire) {
                hideProgress();
                openBacknumber(mediaCode);
                return;
            }
            Context ctx = getApplicationContext();
            SubHomeCallback cb3 = new SubHomeCallback(this, mediaCode);
            Thread th = new Thread(new ContentLoadRunnable(this.appComponent, ctx, cb3, this.appComponent.mediaList, res, mediaCode));
            th.start();
            return;
        }
        hideProgress();
        openBacknumber(mediaCode);
    }
}
