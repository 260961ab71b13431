/*
 * Fetches the back-number content list from the URL in the AppComponent settings. The saved path
 * is the storage path, then the admin contents path, the folder and the URL's last segment.
 * download uses ApiRequest.load and downloadInto uses loadCached; on success both store the parsed
 * ContentListResponse in result. listView and counts are public state that ExpandableAdapter reads
 * when drawing viewer rows, and counts holds a status code for each group and content item.
 * onClick does nothing.
 */
package app.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import app.api.ApiRequest;
import app.contents.ContentListResponse;
import app.settings.AppComponent;
import app.util.CommonUtils;

public final class ImageDownloader implements View.OnClickListener {
    public final String            folder;
    public final AppComponent request;

    public ExpandableListView listView;
    public ContentListResponse result     = null;
    public LayoutInflater   inflater   = null;
    /**
     * Status codes indexed [group][content]; ExpandableAdapter shows 1 with the download icon and
     * 2 with the restore icon.
     */
    public int                 [][] counts       = null;

    public ImageDownloader(final String folder, final AppComponent request) {
        this.folder  = folder;
        this.request = request;
    }

    public ContentListResponse download(final Context context) {
        final AppComponent request = this.request;

        try {
            final String url  = request.settings.backnumberUrl;
            // The file name is the text after the last slash, so "list/back.json" gives
            // "back.json". A URL with no slash is used whole, because lastIndexOf returns -1.
            final String name = url.substring(url.lastIndexOf("/") + 1, url.length());

            final ApiRequest dl = new ApiRequest(context,
                                                     url,
                                                     CommonUtils.getStoragePath(context, request.debug) + request.adminContentsPath + folder + "/" + name,
                                                     CommonUtils.shiftCharsBack(request.cipherKey),
                                                     request.platformPath,
                                                     folder,
                                                     3);
            // result is set only when load succeeds. On an exception the previous result is kept
            // and the method returns null.
            result = (ContentListResponse) dl.load();
            return result;
        } catch (final Exception ignored) {
        }

        return null;
    }

    @Override
    public void onClick(final View view) {
    }

    public ContentListResponse downloadInto(final Context context) {
        final AppComponent request = this.request;

        try {
            final String url  = request.settings.backnumberUrl;
            final String name = url.substring(url.lastIndexOf("/") + 1, url.length());

            final ApiRequest dl = new ApiRequest(context,
                                                     url,
                                                     CommonUtils.getStoragePath(context, request.debug) + request.adminContentsPath + folder + "/" + name,
                                                     CommonUtils.shiftCharsBack(request.cipherKey),
                                                     request.platformPath,
                                                     folder,
                                                     3);
            // Reads the list through loadCached, with the same constructor arguments as download.
            result = (ContentListResponse) dl.loadCached();
        } catch (final Exception e) {
            // Unlike download, a failure here also resets result to null.
            result = null;
        }

        return result;
    }
}
