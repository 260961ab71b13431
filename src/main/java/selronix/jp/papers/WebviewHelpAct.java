/*
 * Shows help content in a black WebView with no scrollbars, with pinch zoom but no on-screen zoom
 * buttons, and runs JavaScript only while the activity is in the foreground. onCreate configures
 * the view, wires the close button and stores the "help_type" extra. onResume turns JavaScript and
 * timers back on, creates a main-thread handler and then starts a DelayedTask thread. onPause
 * stops timers, JavaScript and loading and clears the cache, and onDestroy detaches and destroys
 * the WebView and sets webView to null.
 */
package selronix.jp.papers;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.actionbar.ClickDispatcher;

import app.download.PlainWebViewClient;
import app.download.ProgressWebChromeClient;

import app.download.BaseActivity;

import app.tasks.DelayedTask;

public class WebviewHelpAct extends BaseActivity {

    public WebView webView = null;
    public String helpType = null;
    public Handler handler = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // タイトルを非表示にする
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.c_help);

        webView = (WebView) findViewById(R.id.webViewArea);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.BLACK);

        ((FrameLayout) findViewById(R.id.titleCloseButton)).setOnClickListener(new ClickDispatcher(13, this));
        // 画像をタップして拡大 START
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // 画像をタップして拡大 END

        webView.setWebViewClient(new PlainWebViewClient());
        webView.setWebChromeClient(new ProgressWebChromeClient(4));
        // pauseTimers and resumeTimers act on every WebView in the process, so this also resumes
        // timers that another WebView has paused.
        webView.resumeTimers();

        final Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, because getExtras returns null otherwise and
        // this call throws.
        helpType = extras.getString("help_type");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Child views are removed and the WebView is detached from its parent before destroy,
        // which is meant for a WebView that is no longer in the view hierarchy.
        webView.removeAllViews();
        ((FrameLayout) findViewById(R.id.webViewParent)).removeAllViews();
        webView.destroy();
        webView = null;
    }

    @Override
    public final void onPause() {
        super.onPause();

        // JavaScript止める
        webView.pauseTimers();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.stopLoading();

        // WebViewキャッシュクリア
        webView.clearCache(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onResume() {
        super.onResume();

        // JavaScript再開
        webView.getSettings().setJavaScriptEnabled(true);
        webView.resumeTimers();

        handler = new Handler();
        Thread thread = new Thread(new DelayedTask(5, this));
        thread.start();
    }
}
