/*
 * Wraps one call to ScrapHelper.handlePurchaseCheck in a Runnable, so the check can be posted to a
 * Handler or run on another thread. The constructor captures all seven arguments, and run() passes
 * them to the helper unchanged.
 */
package app.download;

import android.content.Context;
import android.os.Handler;

import app.settings.AppComponent;

public final class DeferredLaunchTask implements Runnable {
    public final Context context;
    public final Handler handler;
    public final ViewController listener;
    public final boolean retry;
    public final AppComponent settings;
    public final androidx.fragment.app.FragmentActivity target;
    public final String url;

    public DeferredLaunchTask(Context context, androidx.fragment.app.FragmentActivity target, Handler handler, String url, AppComponent appComponent, boolean retry, ViewController viewController) {
        this.context = context;
        this.target = target;
        this.handler = handler;
        this.url = url;
        this.settings = appComponent;
        this.retry = retry;
        this.listener = viewController;
    }

    @Override
    public final void run() {
        // The fields are read into locals and passed in the helper's parameter order, with the
        // settings field going in as the AppComponent.
        Context context = this.context;
        androidx.fragment.app.FragmentActivity target = this.target;
        Handler handler = this.handler;
        String url = this.url;
        AppComponent appComponent = this.settings;
        boolean retry = this.retry;
        ViewController viewController = this.listener;
        // Nothing is returned. Each run repeats the full check with the same captured arguments.
        ScrapHelper.handlePurchaseCheck(context, target, handler, url, appComponent, retry, viewController);
    }
}
