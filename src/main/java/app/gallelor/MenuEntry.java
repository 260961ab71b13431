package app.gallelor;

/**
 * Represents a single entry in a popup/options menu.
 */
public final class MenuEntry {

    /** Identifier for this menu item (used in click callbacks). */
    public final int menuId;

    /** Display label/text shown in the popup menu. */
    public final String label;

    /**
     * Creates a new menu entry.
     *
     * @param menuId identifier for the menu item
     * @param label  display text shown to the user
     */
    public MenuEntry(int menuId, String label) {
        // menuId is the value ItemClickHandler passes to MenuSelectionListener for this entry.
        // label is only shown.
        this.menuId = menuId;
        this.label = label;
    }
}
