/*
 * Opens the URL passed in the intent extra "url" in a WebView with JavaScript, DOM storage and
 * zoom. The extra "user_agent" is appended to the default user-agent string. Back steps through
 * the page history, and when there is none it clears the WebView and finishes with a closing
 * animation. Pause and resume turn timers and JavaScript off and on, and destroy releases the
 * WebView.
 */
package selronix.jp.papers;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.actionbar.ClickDispatcher;

import app.download.ProgressWebChromeClient;
import app.download.DownloadHandler;
import app.download.SearchWebViewClient;

public class WebSearchAct extends Activity {
    public WebView webView;

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        String url = getIntent().getStringExtra("url");
        String userAgent = getIntent().getStringExtra("user_agent");
        // This WebView is replaced at once by the one inflated from the layout.
        this.webView = new WebView(this);
        setContentView(R.layout.web_search);
        this.webView = (WebView) findViewById(R.id.web_view);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        this.webView.getSettings().setSupportMultipleWindows(false);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        // `getDir` creates the private "localstorage" directory if it is missing. Its path is
        // given to WebView as the database path.
        String cacheDirPath = getApplicationContext().getDir("localstorage", 0).getPath();
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setDatabasePath(cacheDirPath);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.setDownloadListener(new DownloadHandler(0));
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setCacheMode(1);
        this.webView.setWebViewClient(new SearchWebViewClient(this));
        this.webView.setWebChromeClient(new ProgressWebChromeClient(1));
        this.webView.resumeTimers();
        ((FrameLayout) findViewById(R.id.web_search_home)).setOnClickListener(new ClickDispatcher(10, this));
        String userAgentString = this.webView.getSettings().getUserAgentString();
        // For example, a default agent "X" with the extra "abc" becomes "X/abc". A missing extra
        // appends "/null", because Java string concatenation writes null that way.
        this.webView.getSettings().setUserAgentString(userAgentString + "/" + userAgent);
        this.webView.loadUrl(url);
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
        // 4 is `KeyEvent.KEYCODE_BACK`, and other keys get the default handling.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        // Timers, scripts, clients, cache, history and form data are cleared before finishing.
        // `onDestroy` later destroys the same instance.
        clearWebView(this.webView);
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

    /**
     * Setting both clients to null detaches the callback objects created in `onCreate` from the
     * WebView. `clearCache(true)` also removes disk files.
     */
    public static void clearWebView(WebView webView) {
        webView.pauseTimers();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
    }
}
