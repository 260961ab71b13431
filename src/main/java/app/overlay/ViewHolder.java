/*
 * Holds a viewer child row's title text and status icon, and ExpandableAdapter keeps it in the
 * row's tag when rows are recycled.
 */
package app.overlay;

import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
    public TextView  title;
    public ImageView icon;
}
