/*
 * WebView client for a WebSearchAct that keeps http links inside the view, sends other schemes to
 * external apps and resends form posts without prompting. A failed load sets loadFailed in
 * onReceivedError, and the next onPageFinished swaps the page for a fixed error message.
 */
package app.download;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import selronix.jp.papers.WebSearchAct;

public final class SearchWebViewClient extends WebViewClient {

    public final WebSearchAct activity;
    /**
     * Set only by errors with negative codes, the range WebViewClient's ERROR_ constants use;
     * cleared once the error page is loaded.
     */
    public boolean loadFailed = false;

    public SearchWebViewClient(WebSearchAct activity) {
        this.activity = activity;
    }

    /**
     * 受信エラーのときにフラグを立てます。
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (errorCode < 0) {
            loadFailed = true;
        }
    }

    /**
     * 受信エラーがあった場合はエラーメッセージを表示します。
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (loadFailed) {
            view.loadDataWithBaseURL("", "<HTML><BODY><H3>読み込みに失敗しました。</H3></BODY></HTML>", "text/html", "utf-8", "");
            // Cleared right after starting the error page, so that page's own onPageFinished does
            // not load it again.
            loadFailed = false;
        }
    }

    /**
     * フォームを再提出します。
     */
    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        resend.sendToTarget();
    }

    /**
     * HTTP以外のURLは外部アプリで開きます。
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any URL beginning with "http", which includes https, stays in the view; every other
        // scheme returns true so the WebView does not try to load it.
        if (url.startsWith("http")) {
            //HTTPから始まるURLは、WebView内のブラウザで表示する
            return false;
        } else {
            //それ以外のURLであれば、インテントを立ち上げる
            Uri uri = Uri.parse(url);
            Intent	intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                //開けるアプリがない場合は何もしない
            }
            return true;
        }
    }

}
