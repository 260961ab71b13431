/*
 * Shows a bundled HTML page from the app's assets in a WebView with zoom and JavaScript turned on.
 * `onPause` pauses timers, turns JavaScript off, stops loading and clears the cache, and
 * `onResume` turns JavaScript and timers back on. `onDestroy` detaches and destroys the WebView.
 */
package selronix.jp.papers;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import app.download.BaseActivity;

import app.actionbar.ClickDispatcher;

import app.download.PlainWebViewClient;
import app.download.ProgressWebChromeClient;

public class ThisAppAct extends BaseActivity {
    public WebView webView;

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.this_app);
        this.webView = (WebView) findViewById(R.id.this_app);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        // `MEASURED_STATE_MASK` is 0xff000000, which is used here as an opaque black background.
        this.webView.setBackgroundColor(ViewCompat.MEASURED_STATE_MASK);
        ((FrameLayout) findViewById(R.id.this_app_home)).setOnClickListener(new ClickDispatcher(9, this));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        // 1 is `LOAD_CACHE_ELSE_NETWORK`: cached content is used even when it is stale.
        this.webView.getSettings().setCacheMode(1);
        this.webView.setWebViewClient(new PlainWebViewClient());
        this.webView.setWebChromeClient(new ProgressWebChromeClient(0));
        // WebView timers are paused for the whole process, so they are resumed here in case
        // another screen paused them.
        this.webView.resumeTimers();
        this.webView.loadUrl("file:///android_asset/this_app_html/info.html");
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        super.onDestroy();
        // Child views are removed and the holder is emptied before `destroy`, and the field is
        // then set to null.
        this.webView.removeAllViews();
        ((FrameLayout) findViewById(R.id.this_app_holder)).removeAllViews();
        this.webView.destroy();
        this.webView = null;
    }

    @Override // android.app.Activity
    public final void onPause() {
        super.onPause();
        this.webView.pauseTimers();
        this.webView.getSettings().setJavaScriptEnabled(false);
        this.webView.stopLoading();
        // `true` clears the disk cache as well as the memory cache.
        this.webView.clearCache(true);
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.resumeTimers();
    }
}
