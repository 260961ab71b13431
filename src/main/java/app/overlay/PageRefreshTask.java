/*
 * Records which pages are visible after a page change and logs view events for them. run snapshots
 * activity.pageStates, clears it, then re-adds the page at index and, in landscape, its adjacent
 * page, each only when contentLoader reports its asset ready. Each re-added page logs page data,
 * plus ad data for each of its regions that has an asset in hitCache. The flag passed is 1 when
 * the page was absent from the snapshot and 0 when it was already shown. resumeTime is stamped
 * last.
 */
package app.overlay;

import android.util.SparseIntArray;

import app.api.ContentAsset;
import app.contents.ContentRegion;
import app.legacy.LoggingUtils;
import app.util.CommonUtils;
import app.util.HttpUtils;

public final class PageRefreshTask implements Runnable {
    public final BookViewerActivity owner;
    public final int index;
    public final long timestamp;

    public PageRefreshTask(BookViewerActivity owner, int index, long timestamp) {
        this.owner = owner;
        this.index = index;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        BookViewerActivity activity = owner;
        int pageIndex = index;

        int pairedIndex = activity.adjacentPageIndex(pageIndex);
        // The copy must be taken before the clear below, since it is the only record of what the
        // previous pass showed.
        SparseIntArray loadedCopy = new SparseIntArray();
        for (int i = 0; i < activity.pageStates.size(); i++) {
            int key = activity.pageStates.keyAt(i);
            int value = activity.pageStates.valueAt(i);
            loadedCopy.put(key, value);
        }
        activity.pageStates.clear();
        // A page whose asset is not ready is left out of pageStates, so it counts as new on a
        // later pass.
        if (activity.contentLoader.assetReady[pageIndex]) {

            long curTime;
            activity.pageStates.put(pageIndex, 1);
            // One time value per page is shared by its page entry and all its region entries.
            curTime = CommonUtils.getTimeDiff(activity.getApplicationContext());

            // pages not shown in the previous pass are logged as first views
            if (loadedCopy.indexOfKey(pageIndex) < 0) {
                LoggingUtils.insertPageData(activity.appContext, index, activity.contentInfo, 1, (int) timestamp, curTime);
            } else {
                LoggingUtils.insertPageData(activity.appContext, index, activity.contentInfo, 0, (int) timestamp, curTime);
            }
            for (int j = 0; j < activity.contentInfo.pages.get(pageIndex).regions.size(); j++) {
                String hs = ((ContentRegion) activity.contentInfo.pages.get(pageIndex).regions.get(j)).regionId;
                // Keys follow page index, underscore, region id; regions with no cached asset log
                // nothing.
                ContentAsset asset = activity.hitCache.get(pageIndex + "_" + hs);
                if (asset != null) {
                    String adId = hs;


                    if (loadedCopy.indexOfKey(pageIndex) < 0) {
                        // Connectivity is checked again for each logged region.
                        boolean online = HttpUtils.isNetworkConnected(activity.appContext);
                        LoggingUtils.insertAdData(activity.appContext, index, activity.contentInfo, adId, asset, curTime, online, 1, (int) timestamp);
                    } else {
                        boolean online = HttpUtils.isNetworkConnected(activity.appContext);
                        LoggingUtils.insertAdData(activity.appContext, index, activity.contentInfo, adId, asset, curTime, online, 0, (int) timestamp);
                    }
                }
            }
        }
        // Example: showing page 6 with pair 7 after a pass that showed 4 and 5 logs both with flag
        // 1. Returning to 4 and 5 later logs flag 1 again, because the snapshot then holds 6 and
        // 7.
        if (activity.viewHeight < activity.viewWidth && pairedIndex != -1 && activity.contentLoader.assetReady[pairedIndex]) {
            activity.pageStates.put(pairedIndex, 1);

            long curTime = CommonUtils.getTimeDiff(activity.getApplicationContext());
            if (loadedCopy.indexOfKey(pairedIndex) < 0) {
                LoggingUtils.insertPageData(activity.appContext, pairedIndex, activity.contentInfo, 1, (int) timestamp, curTime);
            } else {
                LoggingUtils.insertPageData(activity.appContext, pairedIndex, activity.contentInfo, 0, (int) timestamp, curTime);
            }
            for (int j = 0; j < activity.contentInfo.pages.get(pairedIndex).regions.size(); j++) {
                String adId = ((ContentRegion) activity.contentInfo.pages.get(pairedIndex).regions.get(j)).regionId;
                ContentAsset asset = activity.hitCache.get(pairedIndex + "_" + adId);
                if (asset != null) {

                    if (loadedCopy.indexOfKey(pairedIndex) < 0) {
                        boolean online = HttpUtils.isNetworkConnected(activity.appContext);
                        LoggingUtils.insertAdData(activity.appContext, pairedIndex, activity.contentInfo, adId, asset, curTime, online, 1, (int) timestamp);
                    } else {
                        boolean online = HttpUtils.isNetworkConnected(activity.appContext);
                        LoggingUtils.insertAdData(activity.appContext, pairedIndex, activity.contentInfo, adId, asset, curTime, online, 0, (int) timestamp);
                    }
                }
            }
        }
        // Set even when neither page was ready.
        activity.resumeTime = System.currentTimeMillis();
    }
}
