/*
 * Handles a child click in an expandable list by reading the clicked row's data map and parsing
 * its "groupCount" and "contentsCount" entries as integers.
 */
package app.overlay;

import android.view.View;
import android.widget.ExpandableListView;

import java.util.Map;

public final class ChildClickListener implements ExpandableListView.OnChildClickListener {

    @Override
    public boolean onChildClick(final ExpandableListView parent, final View view, final int groupPosition, final int childPosition, final long id) {

        Map<String, String> child = (Map) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);

        // Integer.parseInt throws NumberFormatException when either entry is missing or not
        // numeric.
        final int groupNo   = Integer.parseInt(child.get("groupCount"));
        final int contentNo = Integer.parseInt(child.get("contentsCount"));

        // Returning false leaves the click unconsumed, so the list's default child-click handling
        // still runs.
        return false;
    }
}
