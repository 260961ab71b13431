package app.download;

import android.content.Context;

import app.auth.AuthListener;
import app.auth.SessionInfo;
import app.contents.ContentAction;
import app.contents.LoginResponse;
import app.contents.StatusResponse;
import app.legacy.LoggingUtils;
import app.net.TaskHolder;
import app.settings.AppComponent;

/**
 * Result of a login (mode 0) or of a session refresh (mode 1). Success stores the session in
 * prefs "auth" as "account,token,region,timestamp" (timestamp = when the session expires) and
 * calls onResume; anything else calls onHide. A login also refreshes the stored user attributes.
 */
public final class AuthCallback implements AuthListener {
    public final TaskHolder holder;
    public final Context context;
    public final AppComponent component;
    public final TransferListener listener;
    public final int mode;

    public AuthCallback(TaskHolder holder, Context context, AppComponent component, TransferListener listener, int mode) {
        this.holder = holder;
        this.context = context;
        this.component = component;
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public final void onAuthResult(ContentAction result) {
        switch (this.mode) {
            case 0: {
                LoginResponse login = (LoginResponse) result;
                if (login == null || !login.resultStatus.equals("1")) {
                    this.listener.onHide();
                    return;
                }
                long expiresAt = 0;
                try {
                    expiresAt = Long.parseLong(login.authExpireTime);
                } catch (Exception ignored) {
                }
                saveSession(login.userId, login.authToken, login.thirdPartyUid, expiresAt);
                TaskHolder.fetchUserInfo(this.holder, this.context, this.component);
                this.listener.onResume();
                return;
            }
            default: {
                StatusResponse status = (StatusResponse) result;
                if (status == null || !status.resultStatus.equals("1")) {
                    this.listener.onHide();
                    return;
                }
                SessionInfo session = LoggingUtils.getStoredAuthData(this.context);
                if (session == null) {
                    this.listener.onHide();
                    return;
                }
                // The refresh answer carries no expiry: the session is kept for 72 hours, the
                // same span a checked purchase stays valid.
                saveSession(session.account, session.token, session.region, System.currentTimeMillis() + 259200000L);
                this.listener.onResume();
                return;
            }
        }
    }

    private void saveSession(String account, String token, String region, long timestamp) {
        String data = LoggingUtils.encryptText(account + "," + token + "," + region + "," + String.valueOf(timestamp));
        this.context.getSharedPreferences("auth", Context.MODE_PRIVATE).edit().putString("data", data).commit();
    }
}
