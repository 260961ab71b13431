/*
 * Runnable that performs one of several ViewerFragment UI steps chosen by kind and posted to the
 * fragment's main-thread handler. Kind 0 builds the keyword strip and, after layout, fills
 * thumbnailInfos; kind 1 finds the start position; kinds 2 and 3 show or hide the prev and next
 * layouts; kind 4 centres the current thumbnail at once; kind 5 does nothing; any other kind
 * rebuilds the page thumbnail row. Kind 4 reads the thumbnails list that the default kind builds,
 * so that list must exist before any centring runs.
 */
package app.gallery2;

import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.actionbar.ClickDispatcher;
import app.legacy.LoggingUtils;
import app.overlay.TaskRunnable;
import app.tasks.DelayedTask;
import selronix.jp.papers.R;

public final class PageTask implements Runnable {
    public final int kind;
    public final ViewerFragment fragment;

    public PageTask(ViewerFragment viewerFragment, int i) {
        this.kind = i;
        this.fragment = viewerFragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The same DelayedTask is posted either right away when there are no keywords, or
                // later by ThumbnailLayoutListener once the widths are measured.
                DelayedTask delayedTask = new DelayedTask(9, this);
                ViewerFragment viewerFragment = this.fragment;
                viewerFragment.thumbnailLayout = (LinearLayout) viewerFragment.rootView.findViewById(R.id.viewer_thumbnail_layout);
                viewerFragment.thumbnailLayout.removeAllViews();
                // thumbnailInfos is replaced before keywords are loaded, so it is an empty list on
                // the no-keyword path.
                viewerFragment.thumbnailInfos = new ArrayList<>();
                viewerFragment.savedSearchWords = LoggingUtils.loadKeywords(viewerFragment.requireContext());
                if (viewerFragment.savedSearchWords == null || viewerFragment.savedSearchWords.isEmpty()) {
                    viewerFragment.handler.post(delayedTask);
                    return;
                }
                for (int i = 0; i < viewerFragment.savedSearchWords.size(); i++) {
                    String str = viewerFragment.savedSearchWords.get(i).keyword;
                    // getLayoutInflater() creates the fragment's inflater once and then reuses it.
                    LayoutInflater inflater = viewerFragment.getLayoutInflater();
                    TextView textView = (TextView) inflater.inflate(R.layout.list_item_kiji_thumbnail, null);
                    // -2 is WRAP_CONTENT for both width and height, so each label sizes to its
                    // keyword.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                    int dimensionPixelSize = viewerFragment.getResources().getDimensionPixelSize(R.dimen.page_thumbnail_item_margin);
                    layoutParams.setMargins(dimensionPixelSize, dimensionPixelSize, dimensionPixelSize, dimensionPixelSize);
                    textView.setLayoutParams(layoutParams);
                    // The tag holds the keyword so ThumbnailLayoutListener can read it back with
                    // each measured width.
                    textView.setTag(str);
                    textView.setText(str);
                    viewerFragment.thumbnailLayout.addView(textView);
                }
                // Widths are only known after a layout pass, so measurement is deferred to a
                // global layout listener.
                viewerFragment.thumbnailLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ThumbnailLayoutListener(viewerFragment, delayedTask));
                return;
            case 1:
                ViewerFragment viewerFragment2 = this.fragment;
                // Finds the pager position whose pageIndex equals initialPageIndex, falling back
                // to 0 when pageData is null or no page matches; with pageIndex values 3, 5, 8 and
                // an initial index of 5 the result is 1.
                int i2 = viewerFragment2.initialPageIndex;
                int i3 = 0;
                if (viewerFragment2.pageData != null) {
                    int i4 = 0;
                    while (true) {
                        if (i4 >= viewerFragment2.pages.size()) {
                            break;
                        } else if (((PageData) viewerFragment2.pages.get(i4)).pageIndex == i2) {
                            i3 = i4;
                            break;
                        } else {
                            i4++;
                        }
                    }
                }
                viewerFragment2.currentIndex = i3;
                Handler handler = viewerFragment2.handler;
                if (handler != null) {
                    handler.post(new TaskRunnable(viewerFragment2, i3, 1));
                    return;
                }
                return;
            case 2:
                ViewerFragment viewerFragment3 = this.fragment;
                FrameLayout frameLayout = viewerFragment3.prevButton;
                if (frameLayout != null) {
                    // 0 is View.VISIBLE; 8, used by kind 3, is View.GONE.
                    frameLayout.setVisibility(0);
                }
                FrameLayout frameLayout2 = viewerFragment3.nextButton;
                if (frameLayout2 != null) {
                    frameLayout2.setVisibility(0);
                    return;
                }
                return;
            case 3:
                ViewerFragment viewerFragment4 = this.fragment;
                FrameLayout frameLayout3 = viewerFragment4.prevButton;
                if (frameLayout3 != null) {
                    frameLayout3.setVisibility(8);
                }
                FrameLayout frameLayout4 = viewerFragment4.nextButton;
                if (frameLayout4 != null) {
                    frameLayout4.setVisibility(8);
                    return;
                }
                return;
            case 4:
                float f = 0.0f;
                // Same centring as ViewerFragment.scrollToCurrent, but applied with setScrollX at
                // once, without animation and without changing the selected state; currentIndex
                // must be a valid thumbnail position.
                for (int i5 = 0; i5 < this.fragment.currentIndex; i5++) {
                    f += (float) this.fragment.thumbnails.get(i5).getWidth();
                }
                ViewerFragment viewerFragment5 = this.fragment;
                this.fragment.scrollView.setScrollX((int) (f - (viewerFragment5.viewportWidth / 2.0f) + ((float) (viewerFragment5.thumbnails.get(viewerFragment5.currentIndex).getWidth() / 2))));
                return;
            case 5:
                this.fragment.getClass();
                return;
            default:
                // Each page gets a PageItemView tagged with its Integer position and marked
                // selected only at currentIndex; clicks go to a ClickDispatcher built around this
                // task.
                this.fragment.thumbnails = new ArrayList<>();
                this.fragment.thumbnailContainer.removeAllViews();
                for (int i6 = 0; i6 < this.fragment.pages.size(); i6++) {
                    PageItemView pageItemView = new PageItemView(this.fragment.requireActivity());
                    pageItemView.setText(this.fragment.pages.get(i6).text);
                    pageItemView.setTag(Integer.valueOf(i6));
                    pageItemView.setOnClickListener(new ClickDispatcher(16, this));
                    pageItemView.setSelected(i6 == this.fragment.currentIndex);
                    this.fragment.thumbnailContainer.addView(pageItemView);
                    this.fragment.thumbnails.add(pageItemView);
                }
                return;
        }
    }
}
