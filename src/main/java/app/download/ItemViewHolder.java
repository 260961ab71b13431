/*
 * Holds one list row's icon and title views for reuse.
 */
package app.download;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {
    public ImageView iconView;
    public TextView titleView;
}
