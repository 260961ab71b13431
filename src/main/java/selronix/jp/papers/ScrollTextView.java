/*
 * Shows a single line of text that scrolls across the view as a marquee. `startMarquee` puts the
 * text just past the right edge, makes it visible and drives a linear `Scroller` over its full
 * run. `computeScroll` starts the run again each time the scroller finishes, once `idle` has been
 * cleared by a start.
 */
package selronix.jp.papers;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatTextView;

public class ScrollTextView extends AppCompatTextView {
    public Scroller scroller;
    public int rndDuration = 10000;
    public int scrollX = 0;
    public boolean idle = true;

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);
        setSingleLine();
        setEllipsize(null);
        // 4 is `View.INVISIBLE`; the text stays hidden until `startMarquee` shows it.
        setVisibility(4);
        setSingleLine();
        setEllipsize(null);
        setVisibility(4);
    }

    @Override // android.view.View
    public final void computeScroll() {
        super.computeScroll();
        // `idle` keeps the marquee from starting itself before the first explicit `startMarquee`.
        if (this.scroller != null && this.scroller.isFinished() && !this.idle) {
            startMarquee();
        }
    }

    public final void startMarquee() {
        // A negative scroll offset of one view width places the first character just beyond the
        // right edge.
        this.scrollX = getWidth() * (-1);
        this.idle = true;
        setHorizontallyScrolling(true);
        this.scroller = new Scroller(getContext(), new LinearInterpolator());
        setScroller(this.scroller);
        Paint paint = getPaint();
        Rect rect = new Rect();
        String str = getText().toString();
        paint.getTextBounds(str, 0, str.length(), rect);
        int length = rect.width() + getWidth();
        // Because `scrollX` was just set to minus the width, `distance` equals `length`. For
        // example, text 300 wide in a view 200 wide gives length 500 and distance 500, so the
        // duration is the full `rndDuration`.
        int distance = length - (this.scrollX + getWidth());
        // Duration is scaled by the share of the full run that is still left to scroll.
        int duration = Double.valueOf(((this.rndDuration * distance) * 1.0d) / length).intValue();
        // 0 is `View.VISIBLE`.
        setVisibility(0);
        this.scroller.startScroll(this.scrollX, 0, distance, 0, duration);
        this.idle = false;
    }

    public int getRndDuration() {
        return this.rndDuration;
    }

    public void setRndDuration(int duration) {
        this.rndDuration = duration;
    }
}
