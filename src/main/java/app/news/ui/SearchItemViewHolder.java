/*
 * Caches search row views; the icon's tag is the row position, and the container fades in edit
 * mode.
 */
package app.news.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SearchItemViewHolder {
    public TextView title;
    public LinearLayout container;
    public ImageView icon;
}
