/*
 * Screens extend this activity to share the application's AppComponent, to know whether they are
 * started and to open the image viewer at a given page. Progress and dialog requests are posted to
 * a main-looper handler and run there in the order posted; finishLoading clears the waiting flag
 * and then hides the progress. Dialogs are built by ViewerTask kind 3 or by ContentLoadRunnable.
 */
package app.download;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.contents.ContentItem;
import app.gallelor.ViewerTask;
import app.settings.AppComponent;
import jp.renrerel.viewer.viewer.base.CustamApplication;
import selronix.jp.papers.viewer.ImageViewerAct;

/**
 * Base of the app's screens: holds the shared AppComponent, a main-thread handler, the content
 * to open and the progress/alert helpers the screens and their tasks call. The dialog helpers
 * post to the handler, so they may be called from background threads.
 */
public class BaseActivity extends FragmentActivity {

    public AppComponent appComponent;
    public Handler handler = new Handler(Looper.getMainLooper());
    public boolean networkConnected;
    public boolean stopped;
    public ContentItem contentItem;
    public Runnable downloadTask = new ContentTaskRunnable(this, 2);
    public boolean isOnline;
    public boolean isFirstDisplay;
    public boolean isContentUpdated;
    /**
     * volatile so a write on one thread, such as in finishLoading, is seen by the others without
     * locking.
     */
    public volatile boolean isWaiting;
    public float statusBarHeight;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which may recreate saved fragments that look the component
        // up.
        this.appComponent = ((CustamApplication) getApplication()).appComponent;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted work can check this to know whether the screen is between onStop and the next
        // onStart.
        this.stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.stopped = true;
    }

    public void showProgress() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Showing a dialog for a finishing activity can throw a window-token error, so the
                // request is dropped.
                if (isFinishing()) {
                    return;
                }
                // Built once and reused, so later calls show the same dialog again.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                    progressDialog.setIndeterminate(false);
                    // Style 0 is the spinner; not cancelable, so the back key cannot close it
                    // while loading.
                    progressDialog.setProgressStyle(0);
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
            }
        });
    }

    public void hideProgress() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Because posts run in order, a hide posted after a show runs after it; the checks
                // make a hide with nothing showing do nothing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void showError() {
        showErrorDialog("エラー", "データ取得に失敗しました。", null);
    }

    public void showError(String code) {
        showErrorDialog("エラー", "データ取得に失敗しました。(エラーコード：" + code + ")", null);
    }

    public void showOffline() {
        showErrorDialog("通信エラー", "データ取得に失敗しました。通信環境の良い場所で再度お試しください。", null);
    }

    public void showErrorDialog(String title, String message, ActionCallback callback) {
        // Error and message dialogs build the same ViewerTask kind 3.
        this.handler.post(new ViewerTask(this, title, message, callback, 3));
    }

    public void showMessageDialog(String title, String message, ActionCallback callback) {
        this.handler.post(new ViewerTask(this, title, message, callback, 3));
    }

    public void showConfirmDialog(String title, String message, String negativeText, String positiveText, ActionCallback callback) {
        // ContentLoadRunnable takes the positive text before the callback and the negative text
        // last, unlike this method's order.
        this.handler.post(new ContentLoadRunnable(this, title, message, positiveText, callback, negativeText));
    }

    public void refreshState() {
    }

    public void finishLoading() {
        this.isWaiting = false;
        // isWaiting is cleared at once on the calling thread; the hide runs later on the main
        // thread.
        hideProgress();
    }

    public void openViewer(String mediaCode, String date, String jsonUrl, String jsonPath, int page, String kijiId) {
        // The activity result returns here with request code 0.
        Intent intent = new Intent(getApplicationContext(), ImageViewerAct.class);
        intent.putExtra("contentJsonUrl", jsonUrl);
        intent.putExtra("contentJsonFilePath", jsonPath);
        intent.putExtra("index", page);
        intent.putExtra("kijiID", kijiId);
        intent.putExtra("statusBarHeight", this.statusBarHeight);
        startActivityForResult(intent, 0);
    }
}
