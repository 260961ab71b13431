/*
 * Holds a mode and a finish flag for ImageViewerAct. onCancel finishes the viewer whenever
 * finishOnTap is set, whatever the mode.
 */
package app.gallelor;

import app.download.ActionCallback;

import selronix.jp.papers.viewer.ImageViewerAct;

public final class ViewerFinishTask implements ActionCallback {
    public final int mode;
    public final ImageViewerAct viewer;
    /**
     * When true, onCancel calls finish() on the viewer.
     */
    public final boolean finishOnTap;

    public ViewerFinishTask(ImageViewerAct viewer, boolean finish, int mode) {
        this.mode = mode;
        this.viewer = viewer;
        this.finishOnTap = finish;
    }

    private final void releaseResources() {

    }

    private final void cleanupState() {

    }

    @Override
    public final void onConfirm() {
        switch (this.mode) {
            case 0:

                return;
            case 1:


        }
    }

    @Override
    public final void onCancel() {
        switch (this.mode) {
            case 0:
                if (this.finishOnTap) {
                    viewer.finish();
                }
                return;
            default:
                if (this.finishOnTap) {
                    viewer.finish();
                }
                return;
        }
    }


}
