/*
 * A Runnable for the sub-home screen whose action number picks one of three jobs. Action 0
 * rebuilds the activity's page groups, matching the settings' topic entries against the media list
 * stored for the current tab, and then posts DelayedTask(2) to the activity's handler. Action 1
 * and every other value set the content frame's visibility, doing nothing when the frame is null.
 */
package app.download;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import app.contents.ContentItem;
import app.contents.MediaGroup;
import app.contents.MediaListResponse;
import app.tasks.DelayedTask;
import app.settings.TopicEntry;
import selronix.jp.papers.SubHomeAct;

public final class SubHomeUpdateTask implements Runnable {

    public final int action;
    public final SubHomeAct activity;

    public SubHomeUpdateTask(SubHomeAct activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                SubHomeAct activity = this.activity;
                String tabKey = activity.tabKey;
                // groups is reset first, so when the sub topic list is empty or the tab has no
                // stored response, the activity ends up with an empty list and the follow-up task
                // is still posted.
                activity.groups = new ArrayList<>();
                if (!activity.appComponent.settings.subBaitaiList.isEmpty()) {
                    HashMap mediaResponses = activity.appComponent.subMediaLists;
                    if (mediaResponses != null && mediaResponses.get(tabKey) != null) {
                        // For each topic entry, every item across all media groups of the tab's
                        // response is checked against the entry's media codes. The first matching
                        // code yields one PageItem, and the break at the end stops checking
                        // further codes for that item. An item listed in several media groups is
                        // added once per listing.
                        for (int i = 0; i < activity.appComponent.settings.subBaitaiList.size(); i++) {
                            TopicEntry topicEntry = (TopicEntry) activity.appComponent.settings.subBaitaiList.get(i);
                            PageGroup pageGroup = new PageGroup();
                            pageGroup.groupName = topicEntry.name;
                            pageGroup.items = new ArrayList<>();
                            for (int i2 = 0; i2 < ((MediaListResponse) activity.appComponent.subMediaLists.get(tabKey)).mediaGroups.size(); i2++) {
                                for (int i3 = 0; i3 < ((MediaGroup) ((MediaListResponse) activity.appComponent.subMediaLists.get(tabKey)).mediaGroups.get(i2)).items.size(); i3++) {
                                    String mediaCode = ((ContentItem) ((MediaGroup) ((MediaListResponse) activity.appComponent.subMediaLists.get(tabKey)).mediaGroups.get(i2)).items.get(i3)).mediaCode;
                                    for (int i4 = 0; i4 < topicEntry.mediaCodes.size(); i4++) {
                                        String code = (String) topicEntry.mediaCodes.get(i4);
                                        if (mediaCode.equals(code)) {
                                            PageItem pageItem = new PageItem();
                                            MediaListResponse response = (MediaListResponse) activity.appComponent.subMediaLists.get(tabKey);
                                            String title = "";
                                            // Title and paid flag are looked up only in the first
                                            // media group, which exists because the outer loop has
                                            // found an item in it. Code "X" present only in a
                                            // later group therefore gets an empty title and no
                                            // PageItem is added.
                                            for (int i5 = 0; i5 < ((MediaGroup) response.mediaGroups.get(0)).items.size(); i5++) {
                                                if (((ContentItem) ((MediaGroup) response.mediaGroups.get(0)).items.get(i5)).mediaCode.equals(code)) {
                                                    title = ((ContentItem) ((MediaGroup) response.mediaGroups.get(0)).items.get(i5)).mediaName;
                                                    break;
                                                }
                                            }
                                            pageItem.title = title;
                                            pageItem.code = code;
                                            ArrayList<ContentItem> arrayList = ((MediaGroup) ((MediaListResponse) activity.appComponent.subMediaLists.get(tabKey)).mediaGroups.get(0)).items;
                                            boolean paid = false;
                                            for (int i6 = 0; i6 < arrayList.size(); i6++) {
                                                if (((ContentItem) arrayList.get(i6)).mediaCode.equals(code)) {
                                                    paid = ((ContentItem) arrayList.get(i6)).paid;
                                                    break;
                                                }
                                            }
                                            // The cached field receives the item's paid flag,
                                            // which stays false when the code is not in the first
                                            // group.
                                            pageItem.cached = paid;
                                            if (!pageItem.title.equals("")) {
                                                pageGroup.items.add(pageItem);
                                                // groupIndex records the topic entry's position in
                                                // subBaitaiList; the group is kept only if it
                                                // gathered at least one item.
                                                pageGroup.groupIndex = i;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!pageGroup.items.isEmpty()) {
                                activity.groups.add(pageGroup);
                            }
                        }
                    }
                }
                // Posted once the groups are built, with this task passed to the DelayedTask.
                activity.handler.post(new DelayedTask(2, this));
                return;
            // Action 1 sets visibility 0 on the content frame, and any other action except 0 sets
            // 8; both leave a null frame alone.
            case 1:
                View view = this.activity.contentFrame;
                if (view != null) {
                    view.setVisibility(0);
                    return;
                }
                return;
            default:
                View view2 = this.activity.contentFrame;
                if (view2 != null) {
                    view2.setVisibility(8);
                    return;
                }
                return;
        }
    }
}
