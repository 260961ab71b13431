/*
 * ViewPager that works with an optional enclosing ScrollView and can be frozen with swipeHold,
 * which makes it ignore touches and not intercept them.
 */
package selronix.jp.papers.home;

import androidx.viewpager.widget.ViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyViewPager extends ViewPager {
    public ScrollView scrollView = null;
    public boolean swipeHold = false; // trueの間はスワイプさせない

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setSwipeHold(boolean swipeHold) {
        this.swipeHold = swipeHold;
    }

    @Override
    public final void onPageScrolled(int i, float v, int i2) {
        // While pages are moving, the ScrollView is told not to intercept touches, so vertical
        // scrolling does not take over a horizontal swipe.
        if (scrollView != null) {
            scrollView.requestDisallowInterceptTouchEvent(true);
        }
        super.onPageScrolled(i, v, i2);
    }

    @Override
    final public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeHold) {
            return false;
        }

        // Lifting the finger lets the ScrollView intercept again. When swipeHold is set, this step
        // is skipped because the early return comes first.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (scrollView != null) {
                scrollView.requestDisallowInterceptTouchEvent(false);
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    final public boolean onTouchEvent(MotionEvent ev) {
        if (swipeHold) {
            return false;
        }

        return super.onTouchEvent(ev);
    }
}
