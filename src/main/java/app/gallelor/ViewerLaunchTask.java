/*
 * Relaunches the image viewer for another content item. It records the item's media code in
 * preferences, then builds an intent carrying the content JSON URL, the matching local file path
 * and display settings from the current viewer. It starts the new viewer for a result and finishes
 * the current one.
 */
package app.gallelor;

import android.content.Intent;

import app.contents.ContentItem;
import app.util.CommonUtils;

import selronix.jp.papers.viewer.ImageViewerAct;

public final class ViewerLaunchTask implements Runnable {
    public final ImageViewerAct viewer;
    public final ContentItem item;
    /**
     * contentId and contentDate become directory names in the local JSON path built in run.
     */
    public final String contentId;
    public final String contentDate;
    public final int index;
    public final String kijiId;
    public final String url;

    public ViewerLaunchTask(ImageViewerAct imageViewerAct, ContentItem contentItem, String str, String str2, int i, String str3, String str4) {
        this.viewer = imageViewerAct;
        this.item = contentItem;
        this.contentId = str;
        this.contentDate = str2;
        this.index = i;
        this.kijiId = str3;
        this.url = str4;
    }

    @Override
    public final void run() {
        ImageViewerAct imageViewerAct = this.viewer;
        // commit() writes synchronously, so the media code is stored before the new viewer starts.
        // The preference file and its key are both named "media".
        imageViewerAct.getSharedPreferences("media", 0).edit().putString("media", this.item.mediaCode).commit();
        int i = ImageViewerAct.DEFAULT_MODE;
        Intent intent = new Intent(imageViewerAct.getApplicationContext(), ImageViewerAct.class);
        String str = this.url;
        intent.putExtra("contentJsonUrl", str);
        // The file name is the last "/" segment of the URL. For example, ".../a/b/c.json" with id
        // X and date D gives "<storage><adminContentsPath>X/D/jdt/c.json". A URL
        // without "/" is used whole, and "a/b/" yields "b" because split drops trailing empty
        // strings.
        intent.putExtra("contentJsonFilePath", CommonUtils.getStoragePath(imageViewerAct.getApplicationContext(), false) + imageViewerAct.appComponent.adminContentsPath + this.contentId + "/" + this.contentDate + "/jdt/" + str.split("/")[str.split("/").length - 1]);
        // isSingleMedia and statusBarHeight come from the current viewer, so the new one starts
        // with the same values.
        intent.putExtra("isSingleMedia", imageViewerAct.isSingleMedia);
        intent.putExtra("index", this.index);
        intent.putExtra("kijiID", this.kijiId);
        intent.putExtra("statusBarHeight", imageViewerAct.statusBarHeight);
        // Uses request code 0. The reading state is saved after the new viewer starts and before
        // this one finishes.
        imageViewerAct.startActivityForResult(intent, 0);
        imageViewerAct.saveReadingState();
        imageViewerAct.skipReturnIntent = true;
        imageViewerAct.postUiUpdate();
        imageViewerAct.finish();
    }
}
