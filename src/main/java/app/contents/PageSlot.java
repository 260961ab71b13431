/*
 * Plain mutable holder for one slot's url, bounds, caption, enabled and visible flags, label,
 * priority and tags.
 */
package app.contents;

import android.graphics.Rect;

public final class PageSlot {
    public String url;
    public Rect bounds;
    public String caption;
    public boolean enabled;
    public String label;
    public int priority;
    public boolean visible;
    public String[] tags;
}
