/*
 * Plain holder that groups three image views and two text views of one item view; it has no
 * behavior.
 */
package app.gallery2;

import android.widget.ImageView;
import android.widget.TextView;

public final class MediaViewHolder {
    public ImageView thumbnail;
    public ImageView icon;
    public ImageView badge;
    public TextView titleText;
    public TextView subtitleText;
}
