/*
 * Runnable posted for a PageView with an action code: 0 starts the viewer's tap-handler thread, 1
 * builds a share clip sized from a page's primary image, and 2 or any other code shows the same
 * short toast. For action 1 in landscape it may point currentPage at the neighbouring page just
 * long enough for shareClip, then restores it, so the viewer's page state is unchanged afterwards.
 */
package app.overlay;

import android.widget.Toast;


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
                PageView pageView = this.host;
                BookViewerActivity viewer = pageView.viewer;
                // Height at least equal to width counts as portrait, where the current page alone
                // is clipped.
                if (viewer.viewHeight >= viewer.viewWidth) {
                    pageView.shareClip(viewer.contentInfo.pages.get(viewer.currentPage).imageSet.primary.width,
                            viewer.contentInfo.pages.get(viewer.currentPage).imageSet.primary.height);
                } else {
                    float[] matrixValues = new float[9];
                    viewer.imageMatrix.getValues(matrixValues);
                    int pageIndex = viewer.currentPage;
                    // The page past the scroll midpoint is used for the clip; the current page is restored afterwards
                    if (!(pageIndex == 0 || pageIndex == viewer.contentInfo.pages.size() - 1)
                        || viewer.contentInfo.isFree) {
                        if (pageIndex != 1 || !viewer.contentInfo.hasLinks) {
                            // The threshold is the translate-x that centres a page scaled by
                            // currentScale within viewHeight: pageWidth 1000, currentScale 1.5 and
                            // viewHeight 800 give (-1500+800)/2 = -350, so at translate-x -400 a
                            // binding other than "1" advances, while binding "1" advances at -350
                            // or above.
                            if (!viewer.contentInfo.binding.equals("1")) {
                                if (matrixValues[2] <=
                                    ((-viewer.pageWidth) * viewer.currentScale + viewer.viewHeight) /
                                        2.0f) {
                                    viewer.currentPage++;
                                }
                            } else {
                                if (matrixValues[2] >=
                                    ((-viewer.pageWidth) * viewer.currentScale + viewer.viewHeight) /
                                        2.0f) {
                                    viewer.currentPage++;
                                }
                            }
                            // Past the last page it wraps to 0, the page a free issue's last page
                            // pairs with.
                            if (viewer.currentPage > viewer.contentInfo.pages.size() - 1) {
                                viewer.currentPage = 0;
                            }
                        }
                    }
                    pageView.shareClip(
                            viewer.contentInfo.pages.get(viewer.currentPage).imageSet.primary.width,
                            viewer.contentInfo.pages.get(viewer.currentPage).imageSet.primary.height);
                    // Restores the page the viewer was on, whichever page was clipped.
                    viewer.currentPage = pageIndex;
                }
                pageView.dragBy(0.0f, 0.0f);
                return;
            }
            case 2: {
                // Case 2 and the default show the same string resource.
                Toast.makeText(this.host.viewer,
                        this.host.getResources().getString(2131623978),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                Toast.makeText(this.host.viewer,
                        this.host.getResources().getString(2131623978),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
