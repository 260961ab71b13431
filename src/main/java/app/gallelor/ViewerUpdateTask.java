/*
 * Runs one viewer job chosen by the action code, mostly view updates such as toolbar visibility,
 * page title, download progress, the index panel and adapter refreshes. Action 8 is the long one:
 * it loads the media list and compares it with the newest cached issue. When an issue change is
 * possible, it posts a dialog and sleeps until the viewer clears resetPending, so running it on
 * the UI thread would block that thread. The viewer's resetPending, loadingFlag and reloadPending
 * carry that exchange, and the answer arrives in loadingFlag.
 */
package app.gallelor;

import android.os.RemoteException;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.clock.DeferredAction;
import app.contents.ContentItem;
import app.contents.MediaGroupInfo;
import app.contents.MediaWithHeadlinesResponse;
import app.contents.NewsRequest;
import app.database.ContentCache;
import app.database.ContentFile;
import app.util.CommonUtils;
import selronix.jp.papers.R;
import selronix.jp.papers.viewer.ImageViewerAct;

/**
 * Runnable for the viewer's UI updates and background work;
 * {@link #action} selects the work.
 */
public final class ViewerUpdateTask implements Runnable {

    /** Type of work this task performs. */
    public final int action;

    /** Reference to the viewer activity. */
    public final ImageViewerAct viewer;

    /**
     * Creates a new viewer update task.
     *
     * @param viewer the viewer activity
     * @param action the type of update work
     */
    public ViewerUpdateTask(ImageViewerAct viewer, int action) {
        this.viewer = viewer;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // 8 is View.GONE. The toolbar is hidden if it exists, and the controls come back
                // only when no pendingHit is set.
                if (viewer.toolBar != null) {
                    viewer.toolBar.setVisibility(8);
                }
                if (viewer.pendingHit == null) {
                    viewer.showControls();
                    return;
                }
                return;
            case 1:
                // toolBar must already exist here, since this branch has no null check like action
                // 0.
                viewer.toolBar.toggleVisibility();
                if (viewer.pendingHit == null) {
                    viewer.showControls();
                    return;
                }
                return;
            case 2:
                int i = ImageViewerAct.DEFAULT_MODE;
                viewer.pageTitleText.setText(viewer.pageTitle);
                viewer.pageIndexText.setText(viewer.pageNumberLabel);
                return;
            case 3:
                // lastPageIndex takes the total item count, and i2 the finished ones (total minus
                // pending). With 40 items and 10 pending, i2 is 30 and percent is 75. Integer
                // division rounds down and any result below 1 is raised to 1, so 0 of 200 still
                // shows 1%; no items counts as 100%.
                viewer.lastPageIndex = viewer.contentLoader.countItems();
                int i2 = viewer.contentLoader.countItems() - viewer.contentLoader.collectPendingItems().length;
                int percent = viewer.lastPageIndex != 0 ? Math.max((i2 * 100) / viewer.lastPageIndex, 1) : 100;
                // With no items the status container and header text are hidden; percent is 100
                // then, so the bar is hidden below as well.
                if (viewer.lastPageIndex == 0) {
                    LinearLayout linearLayout = (LinearLayout) viewer.findViewById(R.id.download_status_container);
                    if (linearLayout != null) {
                        linearLayout.setVisibility(8);
                    }
                    if (viewer.headerText != null) {
                        viewer.headerText.setVisibility(8);
                    }
                }
                // Nothing is shown unless both headerText and progressBar exist. At 100% both
                // views are hidden; below it both are made visible (0 is View.VISIBLE).
                if (viewer.headerText != null && viewer.progressBar != null) {
                    viewer.headerText.setText(String.valueOf(percent) + "%");
                    viewer.progressBar.setProgress(percent);
                    if (percent >= 100) {
                        viewer.headerText.setVisibility(8);
                        viewer.progressBar.setVisibility(8);
                        return;
                    } else {
                        viewer.headerText.setVisibility(0);
                        viewer.progressBar.setVisibility(0);
                        return;
                    }
                }
                return;
            case 4:
                if (viewer.toolBar != null) {
                    viewer.toolBar.setVisibility(8);
                }
                // The toolbar is hidden before it joins contentFrame, so it enters the layout
                // invisible; addView throws if the toolbar already has a parent.
                viewer.contentFrame.addView(viewer.toolBar);
                return;
            case 5:
                viewer.refreshToolBar();
                if (viewer.uiHandler != null) {
                    // The deferred action with code 3 wraps this task and runs after the current
                    // message on uiHandler's thread; with no uiHandler only the toolbar refresh
                    // happens.
                    viewer.uiHandler.post(new DeferredAction(3, this));
                    return;
                }
                return;
            case 6:
            case 7:
                // Actions 6 and 7 share this step: observers of the pendingTask adapter are told
                // its data changed.
                viewer.pendingTask.adapter.notifyDataSetChanged();
                return;
            case 8:
                // Reload the top data and compare the cached issue date with the current one.
                String str = viewer.appComponent.settings.mediaUrl;
                // fileName is the text after the last slash, so a/b/top.json gives top.json; with
                // no slash lastIndexOf returns -1 and the whole string is kept.
                String fileName = str.substring(str.lastIndexOf("/") + 1, str.length());
                MediaWithHeadlinesResponse response = (MediaWithHeadlinesResponse) new NewsRequest(viewer.getApplicationContext(), str, CommonUtils.getStoragePath(viewer.getApplicationContext(), false) + viewer.appComponent.adminContentsPath + "top_data/" + fileName, CommonUtils.shiftCharsBack("jflobTovcnjiT"), CommonUtils.getStoragePath(viewer.getApplicationContext(), false) + viewer.appComponent.adminContentsPath + "top_data/", CommonUtils.getStoragePath(viewer.getApplicationContext(), false) + viewer.appComponent.adminContentsPath).load();
                int i3 = ImageViewerAct.DEFAULT_MODE;
                int i4 = 0;
                searchLoop:
                while (true) {
                    // This while loop walks the groups by i4. break searchLoop leaves it with
                    // reloadPending true, and only the branches below return early.
                    if (i4 < response.mediaGroups.size()) {
                        for (int i5 = 0; i5 < ((MediaGroupInfo) response.mediaGroups.get(i4)).items.size(); i5++) {
                            ContentItem contentItem = (ContentItem) ((MediaGroupInfo) response.mediaGroups.get(i4)).items.get(i5);
                            if (contentItem.mediaCode.equals(viewer.contentInfo.mediaCode)) {
                                ContentFile[] latestFiles = ContentCache.findLatest(viewer.getApplicationContext(), viewer.contentInfo.mediaCode);
                                // A matching item with no cached files is passed over, and the
                                // scan goes on with later items and groups.
                                if (latestFiles != null && latestFiles.length != 0) {
                                    // When the newest cached date equals the listed date, the
                                    // viewer switches only if that date differs from the displayed
                                    // one. If it matches both, reloadPending is cleared and the UI
                                    // restored. A listed date that differs from the cached one
                                    // takes the dialog branch below.
                                    if (latestFiles[0].publishDate.equals(contentItem.contentDate)) {
                                        if (!latestFiles[0].publishDate.equals(viewer.contentInfo.displayDate)) {
                                            viewer.reloadPending = true;
                                            break searchLoop;
                                        }
                                        viewer.reloadPending = false;
                                        viewer.postUiUpdate();
                                        return;
                                    } else {
                                        // resetPending and loadingFlag are set before the
                                        // request, so the wait loop starts blocked. loadingFlag
                                        // reads true afterwards only if the answer sets it.
                                        viewer.resetPending = true;
                                        viewer.loadingFlag = false;
                                        // The dialog is posted and this thread then waits; if
                                        // loadingFlag is still false after the wait, the viewer is
                                        // left as it is.
                                        viewer.postDialog("", 114, "");
                                        if (viewer.resetPending) {
                                            // This polls every 300 ms until resetPending is
                                            // cleared. An interrupt is printed, and polling
                                            // continues.
                                            while (viewer.resetPending) {
                                                try {
                                                    Thread.sleep(300L);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        if (!viewer.loadingFlag) {
                                            viewer.postUiUpdate();
                                            return;
                                        }
                                        // Any download in the bound service is cancelled first; a
                                        // RemoteException from that call is ignored, so the switch
                                        // still goes ahead.
                                        if (viewer.downloadService != null) {
                                            try {
                                                viewer.downloadService.cancel();
                                            } catch (RemoteException e2) {
                                            }
                                        }
                                        viewer.resetViewer();
                                        String contentDate = null;
                                        String jsonUrl = null;
                                        String jsonPath = null;
                                        // This scan never breaks, so if the media code appears
                                        // more than once, the last occurrence supplies the date,
                                        // JSON URL and path, both picked with appComponent.tablet.
                                        for (int i6 = 0; i6 < response.mediaGroups.size(); i6++) {
                                            for (int i7 = 0; i7 < ((MediaGroupInfo) response.mediaGroups.get(i6)).items.size(); i7++) {
                                                ContentItem contentItem2 = (ContentItem) ((MediaGroupInfo) response.mediaGroups.get(i6)).items.get(i7);
                                                if (contentItem2.mediaCode.equals(viewer.contentInfo.mediaCode)) {
                                                    contentDate = contentItem2.contentDate;
                                                    jsonUrl = contentItem2.getJsonUrl(viewer.appComponent.tablet);
                                                    jsonPath = contentItem2.getJsonPath(viewer.appComponent.tablet);
                                                }
                                            }
                                        }
                                        viewer.openMediaViewer(viewer.contentInfo.mediaCode, contentDate, jsonUrl, jsonPath);
                                        return;
                                    }
                                }
                            }
                        }
                        i4++;
                    } else {
                        // reloadPending is also cleared here when the scan ends without a break.
                        viewer.reloadPending = false;
                        break;
                    }
                }
                // True only after break searchLoop. The wait works as in the branch above, and
                // when loadingFlag is true the viewer opens the newest cached issue instead of the
                // listed one.
                if (viewer.reloadPending) {
                    viewer.resetPending = true;
                    viewer.loadingFlag = false;
                    viewer.postDialog("", 115, "");
                    if (viewer.resetPending) {
                        while (viewer.resetPending) {
                            try {
                                Thread.sleep(300L);
                            } catch (InterruptedException e3) {
                                e3.printStackTrace();
                            }
                        }
                    }
                    if (!viewer.loadingFlag) {
                        viewer.postUiUpdate();
                        return;
                    }
                    viewer.resetViewer();
                    // reloadPending is set only after findLatest returned a non-empty array, which
                    // is why index 0 is read here.
                    ContentFile contentFile = ContentCache.findLatest(viewer.getApplicationContext(), viewer.contentInfo.mediaCode)[0];
                    viewer.openMediaViewer(contentFile.mediaCode, contentFile.publishDate, contentFile.contentsJsonUrl, contentFile.contentsJsonFile);
                    return;
                }
                // Reached when the scan finds no usable match, for example when the media code is
                // absent from the response or matches only items with no cached files. An error
                // message is posted and the UI restored.
                viewer.postMessage(0, viewer, viewer.getResources().getString(R.string.err_download_issue_list_failed));
                viewer.postUiUpdate();
                return;
            case 9:
                if (viewer.toolBar != null) {
                    ((HorizontalScrollView) viewer.toolBar.findViewById(R.id.pageHorizontalScroll)).setVisibility(4);
                    viewer.showControls();
                    return;
                }
                return;
            case 10:
                // Switches from the slider to the index panel. Clearing sliderVisible makes the
                // next tap on ViewerClickHandler action 2 show the thumbnail strip instead of only
                // the controls.
                viewer.sliderVisible = false;
                viewer.indexLayout.setVisibility(0);
                viewer.controlLayout.setVisibility(8);
                viewer.pageTitleText.setVisibility(8);
                viewer.pageSeekBar.setVisibility(8);
                viewer.setupIndexPanel();
                // The toolbar is shown only if it exists and is not already visible (0 is
                // View.VISIBLE).
                if (viewer.toolBar != null && viewer.toolBar.getVisibility() != 0) {
                    viewer.toolBar.setVisibility(0);
                    return;
                }
                return;
            default:
                // Every action code not listed above, negative ones included, just hides the media
                // controller.
                viewer.mediaController.hideQuietly();
                return;
        }
    }
}
