package app.download;

/**
 * Login dialog callbacks: onIdle when the login was cancelled, onLogin with the entered id and
 * password.
 */
public interface StatusListener {

    void onIdle();

    void onLogin(String id, String password);
}
