/*
 * Posted as a Runnable to add two page indexes and their paired indexes to a page list's adapter,
 * refresh the adapter, and optionally move the enclosing horizontal scroll view. All six values
 * are captured at construction and read only in run.
 */
package app.download;

import android.widget.HorizontalScrollView;

import java.util.ArrayList;

import selronix.jp.papers.PageListView;

public final class PageScrollTask implements Runnable {
    public final PageListView pageList;
    public final int leftPage;
    public final int rightPage;
    public final boolean smoothScroll;
    public final int pageIndex;
    public final int pageCount;

    public PageScrollTask(PageListView view, int left, int right, boolean smooth, int index, int count) {
        this.pageList = view;
        this.leftPage = left;
        this.rightPage = right;
        this.smoothScroll = smooth;
        this.pageIndex = index;
        this.pageCount = count;
    }

    @Override
    public final void run() {
        PageListView view = this.pageList;
        int left = this.leftPage;
        // Appends four entries in this order: left, right, the pair of left, then the pair of
        // right, as given by getPairIndex; duplicates are not filtered.
        view.adapter.items.add(left);
        view.adapter.items.add(this.rightPage);
        view.adapter.items.add(view.getPairIndex(left));
        PageListView pageListView = this.pageList;
        pageListView.adapter.items.add(pageListView.getPairIndex(this.rightPage));

        pageListView.adapter.notifyDataSetChanged();

        // Scrolls only with a parent scroll view and the smooth flag set. The x offset multiplies
        // pageIndex / pageCount, an integer division, so index 5 with count 10 gives 0, and index
        // 20 gives twice the position term. With bindingSide that term is pageCount -
        // selectedPosition - 3. pageCount must be non-zero, or the division throws
        // ArithmeticException.
        if (pageListView.parentScrollView != null && this.smoothScroll) {
            if (pageListView.bindingSide) {
                pageListView.parentScrollView.scrollTo(((this.pageIndex / this.pageCount) * (this.pageCount - pageListView.selectedPosition - 3)), 0);
            } else {
                pageListView.parentScrollView.scrollTo(((this.pageIndex / this.pageCount) * pageListView.selectedPosition), 0);
            }
        }
    }
}
