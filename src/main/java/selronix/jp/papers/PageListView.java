/*
 * Builds a strip of page thumbnails from `adapter` and lays them out as single pages when
 * `orientation` is 1, or as two-page spreads otherwise. `createItemView` pads each thumbnail so
 * the facing sides of a spread meet, and highlights the selected page, plus its partner in a
 * spread. `populate` rebuilds every child view from the current `orientation`, `bindingSide` and
 * `reversePadding` flags, so change those flags before calling it. `selectPage` hands scrolling to
 * a `PageScrollTask` posted on `handler`. `onMeasure` runs the first `selectPage` once the view
 * has a width, so `adapter` and `handler` must be set before layout.
 */
package selronix.jp.papers;

import app.gallelor.MultiTypeListAdapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.actionbar.ClickDispatcher;

import app.download.PageScrollTask;
import app.download.OnPagelistSelectedListener;

public class PageListView extends LinearLayout {
    public MultiTypeListAdapter adapter;
    public Handler handler;
    public OnPagelistSelectedListener listener = null;
    public boolean laidOut = false;
    public final String highlightColor = "#0099ff";
    public HorizontalScrollView parentScrollView = null;
    public boolean bindingSide = true;
    public boolean reversePadding = false;
    public int orientation;
    public int selectedPosition;

    public PageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The 10-pixel gaps fall on the outer edges of a spread, and the side shared by two facing
     * pages gets 0. For example, with `bindingSide` true, `reversePadding` false and 6 pages: page
     * 0 stands alone with (10,5,10,0), page 2 gets (10,5,0,0), page 3 gets (0,5,10,0), and page 5
     * is the last page of an even count, so it also stands alone.
     */
    public final View createItemView(int position) {
        View view = this.adapter.getView(position, null, this);
        if (this.orientation == 1) {
            view.setPadding(5, 5, 5, 0);
        } else if (this.bindingSide) {
            if (this.reversePadding) {
                // In reversed pairing both page 0 and page 1 stand alone, and the spreads run
                // (2,3), (4,5), and so on.
                if (position == 0 || position == 1) {
                    view.setPadding(10, 5, 10, 0);
                } else if (position % 2 == 0) {
                    view.setPadding(0, 5, 10, 0);
                } else {
                    view.setPadding(10, 5, 0, 0);
                }
            } else if (position == 0 || (position == this.adapter.getCount() - 1 && this.adapter.getCount() % 2 == 0)) {
                view.setPadding(10, 5, 10, 0);
            } else if (position % 2 == 0) {
                view.setPadding(10, 5, 0, 0);
            } else {
                view.setPadding(0, 5, 10, 0);
            }
        } else if (this.reversePadding) {
            if (position == 0 || position == 1) {
                view.setPadding(10, 5, 10, 0);
            } else if (position % 2 == 0) {
                view.setPadding(10, 5, 0, 0);
            } else {
                view.setPadding(0, 5, 10, 0);
            }
        } else if (position == 0 || (position == this.adapter.getCount() - 1 && this.adapter.getCount() % 2 == 0)) {
            view.setPadding(10, 5, 10, 0);
        } else if (position % 2 == 0) {
            view.setPadding(0, 5, 10, 0);
        } else {
            view.setPadding(10, 5, 0, 0);
        }
        // The position is kept on the view as its tag, and clicks go to a `ClickDispatcher`
        // created with code 6 and this list.
        view.setTag(Integer.valueOf(position));
        view.setClickable(true);
        view.setOnClickListener(new ClickDispatcher(6, this));
        if (this.orientation == 1) {
            if (position == this.selectedPosition) {
                view.setBackgroundColor(Color.parseColor(this.highlightColor));
            } else {
                view.setBackgroundColor(Color.parseColor("#00000000"));
            }
        } else if (position == this.selectedPosition || position == getPairIndex(this.selectedPosition)) {
            view.setBackgroundColor(Color.parseColor(this.highlightColor));
        } else {
            view.setBackgroundColor(Color.parseColor("#00000000"));
        }
        return view;
    }

    // Index of the page shown beside the given one in a two-page spread, or -1 if it stands alone.
    public final int getPairIndex(int position) {
        // For example, with 6 pages in normal pairing: 3 gives 4, 2 gives 1, and 0 and 5 give -1.
        // In reversed pairing, 2 gives 3, 3 gives 2, and 1 gives -1. The last index gives -1
        // whether the page count is odd or even.
        if (position == 0 || ((position == 1 && this.reversePadding) || position == this.adapter.getCount() - 1)) {
            return -1;
        }
        if (this.reversePadding) {
            return position % 2 == 0 ? position + 1 : position - 1;
        }
        return position % 2 == 0 ? position - 1 : position + 1;
    }

    public final void populate() {
        // With no adapter the existing children are left in place.
        if (this.adapter == null) {
            return;
        }
        removeAllViews();
        for (int i = 0; i < this.adapter.getCount(); i++) {
            View view = createItemView(i);
            // Each new view is inserted at index 0, so with `bindingSide` the strip runs from the
            // last page on the left to the first page on the right.
            if (this.bindingSide) {
                addView(view, 0);
            } else {
                addView(view);
            }
        }
    }

    public final void selectPage(int position, boolean init) {
        // The old position goes to the scroll task along with the new one, the current width and
        // the page count. `handler` must already be set through `sethandler`, or the post throws a
        // `NullPointerException`.
        int p = this.selectedPosition;
        this.selectedPosition = position;
        PageScrollTask task = new PageScrollTask(this, p, position, init, getWidth(), this.adapter.getCount());
        this.handler.post(task);
    }

    @Override // android.view.View
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The list is rebuilt only when the orientation value actually changes, because both
        // padding and highlighting depend on it.
        if (this.orientation != newConfig.orientation) {
            this.orientation = newConfig.orientation;
            populate();
        }
    }

    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // `laidOut` makes the first scroll happen only once. A zero width means layout has not
        // produced a size yet, so the scroll task would have nothing to measure against.
        if (this.laidOut || getWidth() == 0) {
            return;
        }
        this.laidOut = true;
        selectPage(this.selectedPosition, true);
    }

    public void sethandler(Handler handler) {
        this.handler = handler;
    }

    public void setHeight(int h) {
        // A width of -1 is MATCH_PARENT, and only the height is fixed.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(-1, h);
        setLayoutParams(p);
    }

    public void setParentHorizontalScrollView(HorizontalScrollView v) {
        this.parentScrollView = v;
    }

    public void setInitOrientasion(int o) {
        this.orientation = o;
    }

    public void setBindingSide(boolean isRightSide) {
        this.bindingSide = isRightSide;
    }

    public void setOnPagelistSelectedListener(OnPagelistSelectedListener listener) {
        this.listener = listener;
    }
}
