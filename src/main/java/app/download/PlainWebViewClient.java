/*
 * WebViewClient that keeps every default behaviour.
 */
package app.download;

import android.webkit.WebViewClient;

public final class PlainWebViewClient extends WebViewClient {
}
