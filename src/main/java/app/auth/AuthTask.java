package app.auth;

import android.content.Context;

import app.api.ApiRequest;
import app.contents.ContentAction;
import app.legacy.LoggingUtils;

/**
 * Sends the stored session (user id, auth token, third-party id) to url as ApiRequest kind 9 and
 * hands the StatusResponse to the listener. Mode 0 refreshes the session, mode 1 logs out; both
 * send the same request. Without a stored session, or when the request fails, the listener gets
 * null.
 */
public final class AuthTask implements Runnable {
    public final Context context;
    public final AuthListener listener;
    public final String url;
    public final String path;
    public final String key;
    public final int mode;

    public AuthTask(Context context, AuthListener listener, String url, String path, String key, int mode) {
        this.context = context;
        this.listener = listener;
        this.url = url;
        this.path = path;
        this.key = key;
        this.mode = mode;
    }

    @Override
    public final void run() {
        SessionInfo session = LoggingUtils.getStoredAuthData(this.context);
        if (session == null) {
            this.listener.onAuthResult(null);
            return;
        }
        ContentAction result = new ApiRequest(this.context, this.url, this.path, this.key, session.account, session.token, session.region, 9).load();
        this.listener.onAuthResult(result);
    }
}
