/*
 * Plain holder for one scrap row's views, with no behavior; ScrapEditClickListener fades
 * selectIcon in and out.
 */
package app.scrap.task;

import android.widget.ImageView;
import android.widget.TextView;

public final class ScrapItemViewHolder {
    public TextView title;
    public TextView date;
    public TextView summary;
    public ImageView selectIcon;
    public ImageView thumbnail;
}
