/*
 * Serializable pair of list items passed in a Bundle to MediaCardFragment. Both constructors make
 * exactly two slots; the one-argument form leaves slot 1 null.
 */
package app.gallery2;

import java.io.Serializable;
import java.util.ArrayList;

public final class MediaDataList implements Serializable {
    public final ArrayList<ListItem> entries = new ArrayList<>();

    public MediaDataList (ListItem l0) {
        entries.add(l0);
        entries.add(null);
    }

    public MediaDataList (ListItem l0, ListItem l1) {
        entries.add(l0);
        entries.add(l1);
    }
}
