/*
 * Draws a centered row of dots, one for each pager page, with the current page in blue and the
 * others in grey. setViewPager sets the dot count (0 when the pager has no adapter, otherwise 5)
 * and routes page changes to a PageSelectListener. setPosition picks the highlighted dot and
 * triggers a redraw.
 */
package selronix.jp.papers.home;

import androidx.viewpager.widget.ViewPager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import store.IndicatorListener;
import app.gallery2.PageSelectListener;

public class ViewIndicator extends View {
    public static final int DEFAULT_COUNT = 0x00;
    public final Context context;
    public ViewPager viewPager = null;
    public Paint paint = null;
    /**
     * Index of the dot drawn in blue.
     */
    public int currentPage;
    public int pageCount;
    public IndicatorListener listener;

    public ViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Sizes follow scaledDensity; at 2.0 the radius is 10 px and the dot centers are 40 px
        // apart.
        float dotRadius = 5.0f * metrics.scaledDensity;
        float spaceBetween = metrics.scaledDensity * 20.0f;
        // The paint is created on the first draw and reused by later draws.
        if (paint == null) {
            paint = new Paint();
            paint.setStrokeWidth(1.0f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        for (int i = 0; i < pageCount; i++) {
            if (currentPage == i) {
                paint.setColor(Color.parseColor("#0099ff"));
            } else {
                paint.setColor(Color.parseColor("#888888"));
            }
            // The row is centered: the first center is at (width - (count-1)*spacing)/2. For width
            // 400, 5 dots and spacing 40, the centers fall at 120, 160, 200, 240 and 280.
            canvas.drawCircle((((float) i) * spaceBetween) + ((((float) getWidth()) - (((float) (pageCount - 1)) * spaceBetween)) / 2.0f), ((float) getHeight()) / 2.0f, dotRadius, paint);
        }
    }

    public void setListener(IndicatorListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position) {
        // The position wraps to 0–4 (7 gives dot 2), and a redraw happens only when that index is
        // below pageCount, so with 0 pages nothing is drawn.
        currentPage = position % 5;
        if (currentPage < pageCount) {
            invalidate();
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (viewPager.getAdapter() == null) {
            pageCount = 0;
        } else {
            pageCount = 5;
        }
        viewPager.setOnPageChangeListener(new PageSelectListener(1, this));
    }
}
