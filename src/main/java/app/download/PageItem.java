/*
 * One list row: its media code, title and cached flag.
 */
package app.download;

public final class PageItem {
    public boolean cached;
    public String code;
    public String title;
}
