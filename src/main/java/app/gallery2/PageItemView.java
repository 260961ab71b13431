/*
 * Inflates the HD grid-cell layout into this LinearLayout to show one page entry, whose page
 * number is set through setText. setSelected swaps the entry's look: selected hides the badge,
 * shows the check mark and puts the selected gradient behind the number, and unselected does the
 * reverse. Every lookup is null-checked, so a layout without one of these views just skips that
 * part.
 */
package app.gallery2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import selronix.jp.papers.R;

public final class PageItemView extends LinearLayout {
    public PageItemView(FragmentActivity context) {
        super(context, null, 0);
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated children are added directly under this layout.
        inflater.inflate(R.layout.new_grid_cell_hd, this, true);
    }

    public void setText(String text) {
        TextView article = findViewById(R.id.pageNumber);
        article.setText(text);
    }

    /**
     * super.setSelected is not called, so the view's own selected flag keeps its earlier value.
     */
    @Override
    public void setSelected(boolean selected) {
        int dp15 = 0;
        int dp15_ = 0;
        int dp3 = 0;
        int dp3_ = 0;

        if (selected) {
            View badge = findViewById(R.id.badge);
            if (null != badge) {
                badge.setVisibility(GONE);
            }
            TextView view = findViewById(R.id.pageNumber);
            if (null != view) {
                // setBackground can replace the padding with the drawable's own, so the current
                // padding is read first and put back right after; the unselected branch does the
                // same.
                dp15 = view.getPaddingLeft();
                dp3 = view.getPaddingTop();
                dp15_ = view.getPaddingRight();
                dp3_ = view.getPaddingBottom();
                view.setBackground(getResources().getDrawable(R.drawable.selected_page_gradient));
                view.setPadding(dp15, dp3, dp15_, dp3_);
            }
            View checked = findViewById(R.id.itemChecked);
            if (null != checked) {
                checked.setVisibility(VISIBLE);
            }
        } else {
            View badge = findViewById(R.id.badge);
            if (null != badge) {
                badge.setVisibility(VISIBLE);
            }
            TextView view = findViewById(R.id.pageNumber);
            if (null != view) {
                int dp15f = view.getPaddingLeft();
                int dp3f = view.getPaddingTop();
                int dp15_f = view.getPaddingRight();
                int dp3_f = view.getPaddingBottom();
                view.setBackground(getResources().getDrawable(R.drawable.unselected_page_gradient));
                view.setPadding(dp15f, dp3f, dp15_f, dp3_f);
            }
            View checked = findViewById(R.id.itemChecked);
            if (null != checked) {
                checked.setVisibility(GONE);
            }
        }
    }
}
