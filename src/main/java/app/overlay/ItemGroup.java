/*
 * One row of thumbnail cells; ThumbnailAdapter reads each element as a MediaEntry.
 */
package app.overlay;

import java.util.ArrayList;

public final class ItemGroup {
    public final ArrayList items = new ArrayList();
}
