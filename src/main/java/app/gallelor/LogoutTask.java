/*
 * Runs one step of logging out of the image viewer, chosen by action: 0 clears cached content, 1
 * tears down the viewer, and any other value shows a logout error dialog. ViewerCallback.logout
 * starts action 0 on a new thread and posts action 1 to the UI handler. refresh2 posts action 2.
 */
package app.gallelor;

import android.os.RemoteException;
import android.widget.Toast;

import app.download.ScrapHolder;
import app.database.ContentCache;
import app.database.DownloadController;
import app.dialog.RetryListener;

import java.util.ArrayList;

import selronix.jp.papers.viewer.ImageViewerAct;

public final class LogoutTask implements Runnable {
    public final int action;
    public final ViewerCallback callback;

    public LogoutTask(ViewerCallback viewerCallback, int i) {
        this.action = i;
        this.callback = viewerCallback;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // Touches no views, which lets logout run it on its own thread at the same time as
                // the UI teardown.
                ContentCache.clearAll(this.callback.viewer.getApplicationContext(), this.callback.viewer.appComponent);
                return;
            case 1:
                ImageViewerAct imageViewerAct = this.callback.viewer;
                // Length 0 is Toast.LENGTH_SHORT, and gravity 1 centers the toast horizontally.
                Toast makeText = Toast.makeText(imageViewerAct, "ログアウトしました。", 0);
                makeText.setGravity(1, 0, 0);
                makeText.show();
                DownloadController downloadController = imageViewerAct.downloadService;
                if (downloadController != null) {
                    try {
                        downloadController.clearQueue();
                    } catch (Exception unused) {
                        // A failure here only requests finish(). The rest of the teardown below
                        // still runs.
                        imageViewerAct.finish();
                    }
                }
                DownloadController downloadController2 = imageViewerAct.downloadService;
                if (downloadController2 != null) {
                    try {
                        // Cancels the download and detaches its callback. A RemoteException
                        // abandons just this block.
                        downloadController2.cancel();
                        imageViewerAct.downloadService.setCallback(null);
                    } catch (RemoteException unused2) {
                    }
                }
                try {
                    // The activity itself is the ServiceConnection being unbound. Errors such as
                    // not being bound are ignored.
                    imageViewerAct.unbindService(imageViewerAct);
                } catch (Exception unused3) {
                }
                imageViewerAct.stopService(imageViewerAct.serviceIntent);
                // Clears one flag per page, which requires pageLoaded to have at least as many
                // entries as there are pages.
                for (int i = 0; i < imageViewerAct.contentInfo.pages.size(); i++) {
                    imageViewerAct.pageLoaded[i] = false;
                }
                // Replaces both caches with empty arrays sized to the page count. For 40 pages,
                // pageCache becomes 40 rows of 16 null slots and pageImages 40 null entries.
                imageViewerAct.pageCache = new byte[imageViewerAct.contentInfo.pages.size()][16][];
                imageViewerAct.pageImages = new byte[imageViewerAct.contentInfo.pages.size()][];
                System.gc();
                imageViewerAct.postUiUpdate();
                ScrapHolder.intents = new ArrayList();
                // Returns RESULT_OK to the caller before closing the viewer.
                imageViewerAct.setResult(-1);
                imageViewerAct.finish();
                return;
            default:
                ImageViewerAct imageViewerAct2 = this.callback.viewer;
                int i2 = ImageViewerAct.DEFAULT_MODE;
                imageViewerAct2.showErrorDialog("ログアウトエラー", "ログアウトに失敗しました。通信環境のよい場所で再度お試しください。", new RetryListener(1));
                return;
        }
    }
}
