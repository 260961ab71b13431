package app.auth;

import android.content.Context;

import app.api.ApiRequest;

/**
 * Logs in with account and password (ApiRequest kind 8) and hands the LoginResponse, or null on
 * failure, to the listener.
 */
public final class AccountSaver implements Runnable {
    public final String account;
    public final AuthListener listener;
    public final Context context;
    public final String password;
    public final String url;
    public final String path;
    public final String key;

    public AccountSaver(String account, AuthListener listener, Context context, String password, String url, String path, String key) {
        this.account = account;
        this.listener = listener;
        this.context = context;
        this.password = password;
        this.url = url;
        this.path = path;
        this.key = key;
    }

    @Override
    public final void run() {
        this.listener.onAuthResult(new ApiRequest(this.context, this.url, this.path, this.key, this.account, this.password, 8).load());
    }
}
