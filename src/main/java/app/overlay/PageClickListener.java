/*
 * Click handler for one thumbnail cell that jumps the book viewer to the cell's page and then
 * closes the PageDialog. index is the MediaEntry position supplied by ThumbnailAdapter. The viewer
 * is reached through the dialog's tracker, whose delegate payload has a different shape depending
 * on the tracker's type.
 */
package app.overlay;

import android.view.View;

import app.clock.DeferredAction;
import app.factory.MultiWrapper;
import app.gallelor.ViewerCallback;
import app.gallelor.ViewerUpdateTask;

public final class PageClickListener implements View.OnClickListener {
    public final int index;
    public final ThumbnailAdapter adapter;

    public PageClickListener(ThumbnailAdapter adapter, int i3) {
        this.adapter = adapter;
        this.index = i3;
    }

    @Override
    public final void onClick(View view) {
        PageDialog pageDialog = this.adapter.owner;
        MultiWrapper multiWrapper = pageDialog.tracker;
        // With no tracker the click does nothing and the dialog stays open.
        if (multiWrapper != null) {
            int pageIndex = this.index;
            int typeIndex = multiWrapper.type;
            DeferredAction handler = (DeferredAction) multiWrapper.delegate;
            switch (typeIndex) {
                // Type 4 nests the viewer two levels deep: the delegate's payload is another
                // DeferredAction whose payload is a ViewerCallback, while every other type carries
                // a ViewerUpdateTask directly.
                case 4: {
                    BookViewerActivity viewer = ((ViewerCallback)((DeferredAction)(handler).payload).payload).viewer;
                    // changePage moves from currentPage to the tapped index, with mode 2 for
                    // binding "1" and mode 1 for any other binding.
                    if (viewer.contentInfo.binding.equals("1")) {
                        viewer = ((ViewerCallback) ((DeferredAction) handler.payload).payload).viewer;
                        viewer.pageView.changePage(viewer.currentPage, pageIndex, 2);
                        break;
                    } else {
                        viewer = ((ViewerCallback) ((DeferredAction) handler.payload).payload).viewer;
                        viewer.pageView.changePage(viewer.currentPage, pageIndex, 1);
                        break;
                    }
                }
                default: {
                    ViewerUpdateTask viewerUpdateTask = (ViewerUpdateTask) handler.payload;
                    BookViewerActivity viewer = viewerUpdateTask.viewer;
                    if (viewer.contentInfo.binding.equals("1")) {
                        viewer = viewerUpdateTask.viewer;
                        viewer.pageView.changePage(viewer.currentPage, pageIndex, 2);
                        break;
                    } else {
                        viewer = viewerUpdateTask.viewer;
                        viewer.pageView.changePage(viewer.currentPage, pageIndex, 1);
                        break;
                    }
                }
            }
            // Dismissal happens only after a page change has been requested.
            this.adapter.owner.dismiss();
        }
    }
}
