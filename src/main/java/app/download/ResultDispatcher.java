/*
 * Implements four callback interfaces in one adapter and routes each call to an owner object held
 * in target, whose type depends on the method and, for the switching methods, on kind. onSelected
 * returns an article selection as an activity result from KijiTextAct (through a
 * TextPageFragment), NewsListAct, MyNewsResultAct or SearchResultAct. onCancel, onNetworkError and
 * the three load callbacks each cast target to one fixed type, so an instance should only get the
 * calls that match how it was built. onHide and onResume forward to a sub-home, retry,
 * scrap-download or scrap-upload owner.
 */
package app.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import selronix.jp.papers.backnumber.BacknumberAct;
import selronix.jp.papers.home.KijiTextAct;
import selronix.jp.papers.home.StoreAct2;
import selronix.jp.papers.newslist.NewsListAct;
import selronix.jp.papers.scrap.DownloadScrapAct;
import selronix.jp.papers.scrap.UploadScrapAct;
import selronix.jp.papers.search.MyNewsResultAct;
import selronix.jp.papers.search.SearchResultAct;
import app.gallery2.TextPageFragment;
import app.gallery2.BackgroundTask;
import app.gallery2.MediaCallback;
import app.gallery2.ScrapRefreshTask;
import app.gallery2.StoreClickListener;
import app.scrap.task.DownloadCallback;
import app.scrap.task.DownloadStateTask;
import app.scrap.task.ErrorDialogTask;
import app.scrap.task.UploadCallback;

public final class ResultDispatcher implements TransferListener, ActionCallback, SelectionListener, MediaCallback {
    // Selects how target is interpreted in the switching callbacks.
    public final int kind;
    /**
     * Cast on every call, so a kind, target and method that don't match throw ClassCastException.
     */
    public final Object target;

    /**
     * For example, RetryCallback builds new ResultDispatcher(1, this) and SubHomeCallback builds
     * new ResultDispatcher(0, this).
     */
    public ResultDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCancel() {
        ((BacknumberAct) target).finish();
    }

    /**
     * A confirm needs no action here, and only onCancel closes the BacknumberAct.
     */
    @Override
    public final void onConfirm() {
    }

    @Override
    public final void onSelected(String mediaCode, String publishDate, int pageIndex, String pageId, String kijiId) {
        switch (kind) {
            // Kind 4: target is a TextPageFragment, and the result goes to its host only while the
            // fragment is attached and the host is a KijiTextAct.
            case 4: {
                androidx.fragment.app.Fragment fragment = (TextPageFragment) target;
                // A null or empty kijiId, a detached fragment or any other host activity ends the
                // call without a result.
                if (kijiId != null && !kijiId.equals("") && fragment.getActivity() != null && fragment.getActivity() instanceof KijiTextAct) {
                    Activity activity = (KijiTextAct) fragment.getActivity();
                    if (!kijiId.equals("")) {
                        Intent result = new Intent();
                        result.putExtra("media_code", mediaCode);
                        result.putExtra("publish_date", publishDate);
                        result.putExtra("page_index", pageIndex);
                        result.putExtra("page_id", pageId);
                        result.putExtra("kiji_id", kijiId);
                        // Result code 0 is the value of Activity.RESULT_CANCELED, so the selection
                        // is carried only in the five extras.
                        activity.setResult(0, result);
                        activity.finish();
                    }
                }
                return;
            }
            // Kind 6: target is a NewsListAct, and the same five extras are returned.
            case 6: {
                Activity activity = (NewsListAct) target;
                if (kijiId != null && !kijiId.equals("")) {
                    Intent result = new Intent();
                    result.putExtra("media_code", mediaCode);
                    result.putExtra("publish_date", publishDate);
                    result.putExtra("page_index", pageIndex);
                    result.putExtra("page_id", pageId);
                    result.putExtra("kiji_id", kijiId);
                    activity.setResult(0, result);
                    activity.finish();
                }
                return;
            }
            // Kind 10: target is a MyNewsResultAct.
            case 10: {
                Activity activity = (MyNewsResultAct) target;
                if (kijiId != null && !kijiId.equals("")) {
                    Intent result = new Intent();
                    result.putExtra("media_code", mediaCode);
                    result.putExtra("publish_date", publishDate);
                    result.putExtra("page_index", pageIndex);
                    result.putExtra("page_id", pageId);
                    result.putExtra("kiji_id", kijiId);
                    activity.setResult(0, result);
                    activity.finish();
                }
                return;
            }
            // Any other kind treats target as a SearchResultAct, so an unlisted kind with another
            // target fails at the cast.
            default: {
                Activity activity = (SearchResultAct) target;
                if (kijiId != null && !kijiId.equals("")) {
                    Intent result = new Intent();
                    result.putExtra("media_code", mediaCode);
                    result.putExtra("publish_date", publishDate);
                    result.putExtra("page_index", pageIndex);
                    result.putExtra("page_id", pageId);
                    result.putExtra("kiji_id", kijiId);
                    activity.setResult(0, result);
                    activity.finish();
                }
                return;
            }
        }
    }

    /**
     * Always treats target as DownloadStateTask.
     */
    public void onNetworkError(int code) {
        DownloadScrapAct activity = ((DownloadStateTask) target).activity;
        // Code -1011 posts a DownloadStateTask with state 4 to the activity's handler instead of
        // an error dialog.
        if (code == -1011) {
            Handler handler = activity.handler;
            if (handler == null) {
                activity.closeActivity();
            }
            handler.post(new DownloadStateTask(activity, 4));
            return;
        }
        // Codes -1008, -1009 and -1010 get an ErrorDialogTask with flag 1, and every other code
        // gets flag 0. For example, -1009 gives flag 1 and -500 gives flag 0.
        if (code != -1008 && code != -1009 && code != -1010) {
            Handler handler = activity.handler;
            if (handler == null) {
                activity.closeActivity();
            }
            handler.post(new ErrorDialogTask(activity, code, 0));
            return;
        }
        Handler handler = activity.handler;
        if (handler == null) {
            activity.closeActivity();
        }
        handler.post(new ErrorDialogTask(activity, code, 1));
    }

    @Override
    public final void onLoadStarted() {
        // target is a StoreClickListener, and the work runs on its StoreAct2. A ScrapRefreshTask
        // with flag 1 is posted, then a BackgroundTask with a string resource, and both are
        // skipped when the handler is null.
        StoreAct2 storeAct2 = ((StoreClickListener) target).activity;
        int i = StoreAct2.DEFAULT_TAB_CODE;
        if (storeAct2.handler != null) {
            storeAct2.handler.post(new ScrapRefreshTask(this, 1));
            // The string is resolved here, on the calling thread, and handed to the task already
            // resolved.
            String str = storeAct2.getResources().getString(2131624054);
            if (storeAct2.handler != null) {
                storeAct2.handler.post(new BackgroundTask(0, storeAct2, str));
            }
        }
    }

    @Override
    public final void onLoadFailed() {
        StoreAct2 storeAct2 = ((StoreClickListener) target).activity;
        // The failure message is resolved before the handler check, so it is read even when
        // nothing gets posted.
        String str = storeAct2.getResources().getString(2131624055);
        int i = StoreAct2.DEFAULT_TAB_CODE;
        if (storeAct2.handler != null) {
            storeAct2.handler.post(new BackgroundTask(0, storeAct2, str));
        }
    }

    @Override
    public final void onLoadFinished() {
        // Only the handler is needed, so the StoreAct2 is used through its BaseActivity type. Flag
        // 0 is the counterpart of flag 1 in onLoadStarted.
        BaseActivity baseActivity = ((StoreClickListener) target).activity;
        int i = StoreAct2.DEFAULT_TAB_CODE;
        if (baseActivity.handler != null) {
            baseActivity.handler.post(new ScrapRefreshTask(this, 0));
        }
    }

    @Override
    public final void onHide() {
        // Kind 0 is SubHomeCallback, 1 RetryCallback, 8 DownloadCallback, and any other kind
        // UploadCallback.
        switch (kind) {
            case 0:
                ((SubHomeCallback) target).activity.hideProgress();
                return;
            // Kind 1 forwards to the retry owner's ViewController.onAuthRetry, not to
            // RetryCallback.onHide.
            case 1:
                ((RetryCallback) target).listener.onAuthRetry();
                return;
            // Kind 8 and the default post a Runnable already held in an activity field instead of
            // a new one, and post nothing when the handler is null.
            case 8: {
                DownloadScrapAct activity = ((DownloadCallback) target).activity;
                Handler handler = activity.handler;
                if (handler != null) {
                    handler.post(activity.stateTaskB);
                }
                return;
            }
            default: {
                UploadScrapAct activity = ((UploadCallback) target).activity;
                Handler handler = activity.handler;
                if (handler != null) {
                    handler.post(activity.retryTask);
                }
                return;
            }
        }
    }

    @Override
    public final void onResume() {
        // Resumes by re-running each owner's main step: reopening the media, repeating the
        // purchase check, starting the scrap download, or checking the upload state.
        switch (kind) {
            case 0: {
                SubHomeCallback callback = (SubHomeCallback) target;
                callback.activity.openMedia(callback.mediaCode);
                return;
            }
            case 1: {
                RetryCallback callback = (RetryCallback) target;
                // The same call DeferredLaunchTask.run makes, done here directly on the calling
                // thread with the RetryCallback's captured arguments.
                ScrapHelper.handlePurchaseCheck(callback.context, callback.fragment, callback.handler, callback.url, callback.settings, callback.retry, callback.listener);
                return;
            }
            case 8:
                DownloadScrapAct.startDownload(((DownloadCallback) target).activity);
                return;
            default:
                UploadScrapAct.checkUploadState(((UploadCallback) target).activity);
                return;
        }
    }
}
