package app.menu.popup;

/**
 * Stand-in for appcompat's package-private MenuPopup: a menu shown in a popup window.
 */
public interface MenuPopup {
    void show();

    boolean isShowing();

    void dismiss();

    void setCallback(MenuPresenterCallback callback);
}
