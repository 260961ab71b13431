/*
 * Caches a history row's label view, kept in the row view's tag.
 */
package app.news.ui;

import android.widget.TextView;

public final class SearchHistoryViewHolder {
    public TextView label;
}
