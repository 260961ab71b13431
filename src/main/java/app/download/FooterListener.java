package app.download;

/**
 * Result of a logout request: logout when it succeeded, refresh2 when it failed.
 */
public interface FooterListener {

    void logout();

    void refresh2();
}
