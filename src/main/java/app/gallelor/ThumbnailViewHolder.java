/*
 * Holds a thumbnail row's three views so recycled rows skip findViewById.
 */
package app.gallelor;

import android.widget.ImageView;
import android.widget.TextView;

public final class ThumbnailViewHolder {
    public TextView titleView;
    public ImageView thumbnailView;
    public ImageView iconView;
}
