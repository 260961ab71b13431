/*
 * Shows help content in a WebView. When the intent's "isLocal" is true, it reads
 * `baseDirPath`/`fileName` as UTF-8 and loads it with a base URL so that relative resources
 * resolve; otherwise it loads the "url" extra. A local file is read only if its canonical path
 * lies inside the base directory, and any read error leaves the view empty. A close button is
 * wired through `ClickDispatcher` code 12. Back, pause, resume and destroy follow the same WebView
 * handling as the other web screens.
 */
package selronix.jp.papers;

import app.common.FileUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.core.view.ViewCompat;

import app.actionbar.ClickDispatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import app.download.ProgressWebChromeClient;
import app.download.ExternalLinkWebViewClient;

public class WebViewAct extends Activity {
    public WebView webView;

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        // This WebView is replaced at once by the one inflated from the `help` layout.
        this.webView = new WebView(this);
        setContentView(R.layout.help);
        this.webView = (WebView) findViewById(R.id.help_web_view);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setBackgroundColor(ViewCompat.MEASURED_STATE_MASK);
        ((ImageButton) findViewById(R.id.close_button)).setOnClickListener(new ClickDispatcher(12, this));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setCacheMode(1);
        this.webView.setWebViewClient(new ExternalLinkWebViewClient(this, 1));
        this.webView.setWebChromeClient(new ProgressWebChromeClient(3));
        this.webView.resumeTimers();
        // When the extra is missing the default is false, so the remote URL path is taken.
        boolean isLocal = getIntent().getBooleanExtra("isLocal", false);
        if (isLocal) {
            String fileName = getIntent().getStringExtra("fileName");
            String baseDirPath = getIntent().getStringExtra("baseDirPath");
            String filePath = FileUtils.concat(baseDirPath, fileName);
            File file = new File(filePath);
            try {
                // A null base directory is treated as "", which resolves to the current working
                // directory. A file outside the base directory returns early without loading
                // anything.
                if (!isWithinDirectory(new File(baseDirPath == null ? "" : baseDirPath), file)) {
                    return;
                }
                StringBuffer data = new StringBuffer();
                // Lines are joined with "\n" whatever line endings the file had. The
                // try-with-resources block closes the reader even when reading fails.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    } else {
                        data.append(line).append("\n");
                    }
                }
                }
                String contents = data.toString();
                // The file was decoded as UTF-8, so a Shift_JIS charset declaration is rewritten
                // to match. Only that exact text, with that exact capitalization, is replaced.
                String contents2 = contents.replaceAll("charset=SHIFT_JIS", "charset=UTF-8");
                this.webView.loadDataWithBaseURL("file:///" + baseDirPath, contents2, "text/html", "UTF-8", null);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        String url = getIntent().getStringExtra("url");
        this.webView.loadUrl(url);
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        super.onDestroy();
        this.webView.removeAllViews();
        ((FrameLayout) findViewById(R.id.help_web_view_holder)).removeAllViews();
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
        clearWebView(this.webView);
        finish();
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
     * Canonical paths resolve ".." segments and symbolic links before comparing. The trailing
     * separator stops "/data/app" from matching "/data/apple/x". A file equal to the directory
     * itself fails the check, because its path lacks the added separator.
     */
    private static boolean isWithinDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return path.startsWith(dirPath);
    }

    /**
     * Setting both clients to null detaches this activity's callback objects. Cache, history and
     * form data are all cleared.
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
