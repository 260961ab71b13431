/*
 * Handles a tap on a child row of an expandable list in SubHomeAct by turning the row into a media
 * code and acting on it. The row's "groupCount" and "contentsCount" values index into the
 * activity's groups and their PageItem lists to find the code. That code is looked up in the first
 * media group of the sub-media list cached for the current tab. A match is saved to the "media"
 * preferences, then either reopens SubHomeAct, when it has sub-media, or goes to the activity's
 * download task on a new thread.
 */
package app.download;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.Map;

import app.contents.ContentItem;
import app.contents.MediaGroup;
import app.contents.MediaListResponse;
import selronix.jp.papers.SubHomeAct;

public final class ChildClickListener implements ExpandableListView.OnChildClickListener {
    public final SubHomeAct activity;

    public ChildClickListener(SubHomeAct act) {
        this.activity = act;
    }

    @Override
    public final boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long id) {
        // The adapter child must be a string map, and a missing key makes parseInt throw
        // NumberFormatException.
        Map<String, String> item = (Map) listView.getExpandableListAdapter().getChild(groupPosition, childPosition);
        int dataGroup = Integer.parseInt(item.get("groupCount"));
        int dataChild = Integer.parseInt(item.get("contentsCount"));
        SubHomeAct subHomeAct = this.activity;
        String mediaCode = ((PageItem) ((PageGroup) subHomeAct.groups.get(dataGroup)).items.get(dataChild)).code;
        subHomeAct.showProgress();
        // The list is keyed by tabKey, so it must already be cached for the current tab.
        MediaListResponse response = (MediaListResponse) subHomeAct.appComponent.subMediaLists.get(subHomeAct.tabKey);
        ContentItem selected = null;
        // Take the first entry of the first group that has the tapped media code.
        for (int i = 0; i < ((MediaGroup) response.mediaGroups.get(0)).items.size(); i++) {
            if (((ContentItem) ((MediaGroup) response.mediaGroups.get(0)).items.get(i)).mediaCode.equals(mediaCode)) {
                selected = (ContentItem) ((MediaGroup) response.mediaGroups.get(0)).items.get(i);
                break;
            }
        }
        // With no match, only the progress indicator is hidden.
        if (selected == null) {
            subHomeAct.hideProgress();
            return false;
        }
        // commit() writes synchronously, so the code is saved before the next step runs.
        subHomeAct.getSharedPreferences("media", 0).edit().putString("media", selected.mediaCode).commit();
        if (selected.subMedia) {
            subHomeAct.hideProgress();
            Intent intent = new Intent(subHomeAct.getApplicationContext(), SubHomeAct.class);
            subHomeAct.startActivity(intent);
            return false;
        }
        subHomeAct.hideProgress();
        // The selection reaches the download task through the activity's contentItem field, which
        // is set before the thread starts.
        subHomeAct.contentItem = selected;
        new Thread(subHomeAct.downloadTask).start();
        return false;
    }
}
