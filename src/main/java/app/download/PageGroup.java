/*
 * One named, indexed group of rows, whose items ChildClickListener casts to PageItem.
 */
package app.download;

import java.util.ArrayList;

public final class PageGroup {
    public ArrayList items;
    public int groupIndex;
    public String groupName;
}
