/*
 * Runs a purchase check for one URL and reports its progress to a ViewController. onRetry, onHide
 * and onAuthRetry reset TaskHolder and clear stored purchases before calling
 * ScrapHelper.handlePurchaseCheck again with the same captured arguments. onResume, and onRefresh
 * when retry is set, repeat the check without clearing. onLogin starts a TaskHolder download with
 * a kind 1 ResultDispatcher wrapping this object: its hide calls the listener's onAuthRetry, and
 * its resume reruns the purchase check.
 */
package app.download;

import android.content.Context;
import android.os.Handler;

import app.settings.AppComponent;
import app.net.TaskHolder;

public final class RetryCallback implements TransferListener, StatusListener, LoadCallback {
    public final Context context;
    public final androidx.fragment.app.FragmentActivity fragment;
    public final Handler handler;
    public final ViewController listener;
    public final boolean retry;
    public final AppComponent settings;
    public final String url;

    /**
     * The three constructors differ only in parameter order and set the same seven fields, so
     * callers must follow the order of the one they call.
     */
    public RetryCallback(ViewController listener, androidx.fragment.app.FragmentActivity target, Handler handler, Context context, String url, AppComponent settings, boolean retry) {
        this.listener = listener;
        this.fragment = target;
        this.handler = handler;
        this.context = context;
        this.url = url;
        this.settings = settings;
        this.retry = retry;
    }

    public RetryCallback(Context context, androidx.fragment.app.FragmentActivity target, Handler handler, String url, AppComponent settings, boolean retry, ViewController listener) {
        this.context = context;
        this.fragment = target;
        this.handler = handler;
        this.url = url;
        this.settings = settings;
        this.retry = retry;
        this.listener = listener;
    }

    public RetryCallback(boolean retry, ViewController listener, Context context, androidx.fragment.app.FragmentActivity target, Handler handler, String url, AppComponent settings) {
        this.retry = retry;
        this.listener = listener;
        this.context = context;
        this.fragment = target;
        this.handler = handler;
        this.url = url;
        this.settings = settings;
    }

    @Override
    public final void onLoad() {
        // Completion is reported through the listener's onFinish, and stored purchases are left
        // alone.
        this.listener.onFinish();
    }

    @Override
    public final void onRetry() {
        // The steps run in this order: init, clear, check. onHide and onAuthRetry repeat the same
        // three steps.
        TaskHolder.init(this.context);
        ScrapHelper.clearPurchases(this.context);
        ScrapHelper.handlePurchaseCheck(this.context, this.fragment, this.handler, this.url, this.settings, this.retry, this.listener);
    }

    @Override
    public final void onHide() {
        TaskHolder.init(this.context);
        ScrapHelper.clearPurchases(this.context);
        ScrapHelper.handlePurchaseCheck(this.context, this.fragment, this.handler, this.url, this.settings, this.retry, this.listener);
    }

    @Override
    public final void onLogin(String id, String password) {
        // Request id 23 is the same one SubHomeCallback passes for its login download.
        TaskHolder taskHolder = new TaskHolder(this.fragment, this.handler, 23);
        taskHolder.startFileDownload(this.context, id, password, new ResultDispatcher(1, this), this.settings);
    }

    @Override
    public final void onRefresh() {
        // When retry is false, a refresh shows the empty state instead of checking again.
        if (this.retry) {
            ScrapHelper.handlePurchaseCheck(this.context, this.fragment, this.handler, this.url, this.settings, this.retry, this.listener);
        } else {
            this.listener.showEmpty();
        }
    }

    @Override
    public final void onResume() {
        ScrapHelper.handlePurchaseCheck(this.context, this.fragment, this.handler, this.url, this.settings, this.retry, this.listener);
    }

    @Override
    public final void onAuthRetry() {
        TaskHolder.init(this.context);
        ScrapHelper.clearPurchases(this.context);
        ScrapHelper.handlePurchaseCheck(this.context, this.fragment, this.handler, this.url, this.settings, this.retry, this.listener);
    }

    @Override
    public final void onIdle() {
        this.listener.showLoading();
    }

    @Override
    public final void onFinish() {
        // Only the purchase for this URL is removed before the view is hidden.
        ScrapHelper.removePurchase(this.context, this.url);
        this.listener.onHide();
    }

    @Override
    public final void onError(String errorCode) {
        this.listener.showError(errorCode);
    }
}
