/*
 * A region identifier with its bounds, built from a page's "adw" entries.
 */
package app.contents;

import android.graphics.Rect;

public final class ContentRegion {
    public String regionId;
    public Rect bounds;
}
