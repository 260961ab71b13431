package app.overlay;

import android.widget.Toast;


/**
 * action 0 fires the viewer's tap handler, 1 shares a clip of the visible page, any other value
 * shows a toast.
 */
public final class PageChangeTask implements Runnable {
    public final int action;
    public final PageView host;

    public PageChangeTask(PageView host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.host.viewer.tapHandler.startThread();
                return;
            case 1: {
                PageView _this = this.host;
                BookViewerActivity viewer = _this.viewer;
                // When height is at least width, the current page's size is used directly.
                if (viewer.viewHeight >= viewer.viewWidth) {
                    int i = _this.viewer.contentInfo.pages.get(_this.viewer.currentPage).imageSet.primary.width;
                    BookViewerActivity view = _this.viewer;
                    _this.shareClip(i,
                            view.contentInfo.pages.get(view.currentPage).imageSet.primary.height);
                } else {
                    BookViewerActivity view = _this.viewer;
                    float[] matrixValues = new float[9];
                    view.imageMatrix.getValues(matrixValues);
                    int pageIndex = view.currentPage;
                    // The page past the scroll midpoint is used for the clip; the current page is restored afterwards
                    if (!(pageIndex == 0 || pageIndex == view.contentInfo.pages.size() - 1)
                        || view.contentInfo.isFree) {
                        // The threshold is (viewHeight - pageWidth * scale) / 2; e.g. pageWidth
                        // 1000, scale 1, viewHeight 800 gives -100, compared with the x
                        // translation.
                        if (pageIndex != 1 || !view.contentInfo.hasLinks) {
                            if (!view.contentInfo.binding.equals("1")) {
                                if (matrixValues[2] <=
                                    ((-view.pageWidth) * view.currentScale + view.viewHeight) /
                                        2.0f) {
                                    view.currentPage++;
                                }
                            } else {
                                if (matrixValues[2] >=
                                    ((-view.pageWidth) * view.currentScale + view.viewHeight) /
                                        2.0f) {
                                    view.currentPage++;
                                }
                            }
                            // Past the last page it wraps to 0, the page a free issue's last page
                            // pairs with.
                            if (view.currentPage > view.contentInfo.pages.size() - 1) {
                                view.currentPage = 0;
                            }
                        }
                    }
                    _this.shareClip(
                            viewer.contentInfo.pages.get(viewer.currentPage).imageSet.primary.width,
                            view.contentInfo.pages.get(view.currentPage).imageSet.primary.height);
                    // currentPage was moved only to choose the clip size, so it is restored and
                    // the viewer stays on its page.
                    view.currentPage = pageIndex;
                }
                _this.dragBy(0.0f, 0.0f);
                return;
            }
            case 2: {
                PageView pageView1 = this.host;
                Toast.makeText(pageView1.viewer,
                        pageView1.getResources().getString(2131623978),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                PageView pageView2 = this.host;
                Toast.makeText(pageView2.viewer,
                        pageView2.getResources().getString(2131623978),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
