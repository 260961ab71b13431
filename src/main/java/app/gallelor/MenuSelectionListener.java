package app.gallelor;

/**
 * Listener interface for custom menu item selection events.
 */
public interface MenuSelectionListener {

    /**
     * Called when a menu item is selected.
     *
     * @param menuId the identifier of the selected menu item
     */
    void onMenuItemSelected(int menuId);
}
