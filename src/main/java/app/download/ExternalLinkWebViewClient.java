/*
 * Decides which URLs a WebView loads itself and which go to another app through an ACTION_VIEW
 * intent, by a kind fixed at construction. Kind 0 serves a WebSiteAct: http links stay in the
 * view, other schemes open externally, and form resubmission proceeds without asking. Kind 1 and
 * other values serve a WebViewAct and send navigations out both from shouldOverrideUrlLoading and
 * from onPageStarted for URLs containing http.
 */
package app.download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import selronix.jp.papers.WebSiteAct;
import selronix.jp.papers.WebViewAct;

public final class ExternalLinkWebViewClient extends WebViewClient {

    public final int kind;
    /**
     * Cast to WebSiteAct for kind 0 and to WebViewAct otherwise, so the activity's type must match
     * the kind or the cast throws.
     */
    public final Activity activity;

    public ExternalLinkWebViewClient(Activity activity, int index) {
        this.kind = index;
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (kind) {
            case 0 : {
                boolean result;
                if (url.startsWith("http") || url.startsWith("https")) {
                    //HTTPから始まるURLは、WebView内のブラウザで表示する
                    result = false;
                }
                else {
                    //それ以外のURLであれば、インテントを立ち上げる
                    Uri uri = Uri.parse(url);
                    Intent	intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        ((WebSiteAct) activity).startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 対応するアプリがない場合は何もしない
                    }
                    result = true;
                }
                return result;
            }

            case 1 :
            default: {
                // Stopping first keeps the view from loading the page it is handing off; the
                // NEW_TASK flag starts the target in its own task.
                view.stopLoading();

                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    ((WebViewAct) activity).startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 対応するアプリがない場合は何もしない
                }

                return true;
            }
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        switch (kind) {
            case 0 : resend.sendToTarget();
                     break;
            case 1 :
            default: super.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (kind) {
            case  1 : super.onPageStarted(view, url, favicon);

                      // Any URL containing http anywhere, not only one starting with it, is
                      // stopped and passed to an external app.
                      if (url.contains("http")) {
                          view.stopLoading();

                          final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                          ((WebViewAct) activity).startActivity(intent);
                      }
                      break;
            default : super.onPageStarted(view, url, favicon);
        }
    }

}
