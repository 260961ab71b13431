/*
 * Loads the URL in the intent extra "url" into a WebView, but only when `HttpUtils` reports a
 * network connection; otherwise the view stays empty. It reuses the `web_search` layout and the
 * same settings as the search screen, with its own download, client and chrome-client codes. Back
 * steps through the page history and then clears the WebView and finishes. The pause, resume and
 * destroy handling matches the other web screens.
 */
package selronix.jp.papers;

import app.util.HttpUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.actionbar.ClickDispatcher;

import app.download.ProgressWebChromeClient;
import app.download.DownloadHandler;
import app.download.ExternalLinkWebViewClient;

public class WebSiteAct extends Activity {
    public WebView webView;

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        // This layout's ids, `web_view`, `web_search_home` and `web_view_holder`, are the same
        // ones `WebSearchAct` uses.
        setContentView(R.layout.web_search);
        this.webView = (WebView) findViewById(R.id.web_view);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        this.webView.getSettings().setSupportMultipleWindows(false);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        String cacheDirPath = getApplicationContext().getDir("localstorage", 0).getPath();
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setDatabasePath(cacheDirPath);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.setDownloadListener(new DownloadHandler(1));
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setCacheMode(1);
        this.webView.setWebViewClient(new ExternalLinkWebViewClient(this, 0));
        this.webView.setWebChromeClient(new ProgressWebChromeClient(2));
        this.webView.resumeTimers();
        ((FrameLayout) findViewById(R.id.web_search_home)).setOnClickListener(new ClickDispatcher(11, this));
        // Connectivity is checked once, at creation. Nothing here loads the page later if the
        // network comes back.
        boolean connected = HttpUtils.isNetworkConnected(getApplicationContext());
        if (connected) {
            String url = getIntent().getStringExtra("url");
            this.webView.loadUrl(url);
        }
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        super.onDestroy();
        this.webView.removeAllViews();
        ((LinearLayout) findViewById(R.id.web_view_holder)).removeAllViews();
        this.webView.destroy();
        this.webView = null;
    }

    @Override // android.app.Activity
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        // Unlike the shared `clearWebView` helpers, this does not pause timers here; `onPause`
        // pauses them when the activity finishes.
        this.webView.getSettings().setJavaScriptEnabled(false);
        this.webView.stopLoading();
        this.webView.setWebChromeClient(null);
        this.webView.setWebViewClient(null);
        this.webView.clearCache(true);
        this.webView.clearHistory();
        this.webView.clearFormData();
        finish();
        // `R.anim.none` is the entering animation and `R.anim.disappear` the exiting one.
        overridePendingTransition(R.anim.none, R.anim.disappear);
        return true;
    }

    @Override // android.app.Activity
    public final void onPause() {
        super.onPause();
        this.webView.pauseTimers();
        this.webView.getSettings().setJavaScriptEnabled(false);
        this.webView.stopLoading();
        this.webView.clearCache(true);
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.resumeTimers();
    }
}
