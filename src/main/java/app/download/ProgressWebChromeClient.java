/*
 * WebChromeClient whose behaviour is chosen by a mode set at construction. When a page asks for a
 * new window, modes 1 and 2 refuse by returning false, and any other mode falls back to the
 * platform default.
 */
package app.download;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class ProgressWebChromeClient extends WebChromeClient {
    public final int mode;

    public ProgressWebChromeClient(int m) {
        this.mode = m;
    }

    private void resetView(WebView webView, int m) {
    }

    private void showLoad(WebView webView, int m) {
    }

    private void showProgress(WebView webView, int m) {
    }

    private void hideProgress(WebView webView, int m) {
    }

    private void showError(WebView webView, int m) {
    }

    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        switch (this.mode) {
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        // Returning false tells the WebView that no window was created, so the page's request is
        // dropped.
        switch (this.mode) {
            case 1:
                return false;
            case 2:
                return false;
            default:
                return super.onCreateWindow(view, dialog, userGesture, resultMsg);
        }
    }
}
