/*
 * Mutable scrap entry: title and text start null, and time starts at 0.
 */
package app.scrap.task;

public final class ScrapRecord {
    public String title = null;
    public String text = null;
    public long time = 0L;
}
