/*
 * One thumbnail cell: caption, image path suffix, page position and two flags.
 */
package app.overlay;

public final class MediaEntry {
    public String title;
    public String path;
    public int position;
    public boolean selected = false;
    public boolean disabled = false;
}
