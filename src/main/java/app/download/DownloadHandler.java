/*
 * Receives WebView download-start events keyed by an index fixed at construction; onDownloadStart
 * returns without any effect for every index, including 0.
 */
package app.download;

import android.webkit.DownloadListener;

public final class DownloadHandler implements DownloadListener {

    public final int index;

    public DownloadHandler(int index) {
        this.index = index;
    }

    private void showDownloadError(String path, String userAgent, String contentDisposition, String mimeType, long contentLength) {
    }

    private void enqueueDownload(String path, String userAgent, String contentDisposition, String mimeType, long contentLength) {
    }

    @Override
    public void onDownloadStart(String path, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Only index 0 has a case, and it breaks at once.
        switch (index) {
            case  0 : break;
        }
    }

}
