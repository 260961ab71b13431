/*
 * Pairs a thumbnail key and label with an icon id that starts at 0.
 */
package app.gallelor;

public final class ThumbnailItem {
    public final String key;
    public final String label;
    public int iconResId;

    public ThumbnailItem(String keyVal, String label) {
        this.key = keyVal;
        this.label = label;
        this.iconResId = 0;
    }
}
