/*
 * Renders search history rows from one layout, recycling views and keeping a holder in each view's
 * tag. Header items show genre and subtitle in white 18sp text on grey. Other items show their
 * label in black 20sp text on a background drawable. isEnabled turns header rows off so they
 * cannot be tapped.
 */
package app.news.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class SearchHistoryAdapter extends ArrayAdapter {
    public final LayoutInflater inflater;
    public final int layoutResource;

    public SearchHistoryAdapter(Context context, ArrayList items) {
        super(context, 2131492928, items);
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.layoutResource = 2131492928;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup container) {
        SearchHistoryViewHolder holder;
        View view;
        // A view is inflated only when none is offered for reuse; the holder saves repeating
        // findViewById on later binds.
        if (convertView == null) {
            view = this.inflater.inflate(this.layoutResource, null);
            holder = new SearchHistoryViewHolder();
            holder.label = (TextView) view.findViewById(2131296567);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SearchHistoryViewHolder) convertView.getTag();
        }
        SearchHistoryItem item = (SearchHistoryItem) getItem(position);
        // Both branches set text, background, size and colour, so a recycled view never keeps a
        // header's look on a normal row, or the reverse.
        if (item.isHeader) {
            holder.label.setText(item.genre + " " + item.subtitle);
            view.setBackgroundColor(-7829368);
            holder.label.setTextSize(18.0f);
            holder.label.setTextColor(-1);
        } else {
            holder.label.setText(item.label);
            view.setBackgroundResource(2131230900);
            holder.label.setTextSize(20.0f);
            holder.label.setTextColor(-16777216);
        }
        return view;
    }

    @Override
    public final boolean isEnabled(int position) {
        return !((SearchHistoryItem) getItem(position)).isHeader;
    }
}
