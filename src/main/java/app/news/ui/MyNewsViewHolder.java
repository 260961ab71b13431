/*
 * Holds the cached views of one my-news row; the thumbnail's visibility decides whether the
 * container is faded in edit mode.
 */
package app.news.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class MyNewsViewHolder {
    public TextView title;
    public ImageView thumbnail;
    public LinearLayout container;
    public ImageView iconFirst;
    public ImageView iconSecond;
}
