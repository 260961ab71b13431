package app.download;

/**
 * Result of an authentication request: onHide when the auth is invalid (reset and check
 * again), onResume when it succeeded.
 */
public interface TransferListener {

    void onHide();

    void onResume();
}
