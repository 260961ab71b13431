/*
 * Caches a row's title and date text views so they can be reused.
 */
package app.news.ui;

import android.widget.TextView;

public final class TitleViewHolder {
    public TextView title;
    public TextView date;
}
