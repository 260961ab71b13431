/*
 * Button handler for the image viewer's dialogs, with the mode set at construction choosing the
 * effect. Modes 3 to 6 set the viewer's loading flag, clear its pending reset and cancel the
 * clicked dialog. Modes 1 and 2 cancel the viewer's confirm dialog rather than the one passed in.
 * Mode 7 opens this app's store listing and closes the viewer.
 */
package app.gallelor;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import selronix.jp.papers.viewer.ImageViewerAct;

public final class ViewerDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ImageViewerAct viewer;

    public ViewerDialogListener(ImageViewerAct imageViewerAct, int i) {
        this.mode = i;
        this.viewer = imageViewerAct;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                dialogInterface.cancel();
                // Cancels the clicked dialog first, then asks the activity to show its managed
                // dialog with id 101.
                this.viewer.showDialog(101);
                return;
            case 1:
                this.viewer.confirmDialog.cancel();
                return;
            case 2:
                this.viewer.confirmDialog.cancel();
                // The activity's dismissDialog throws IllegalArgumentException unless a managed
                // dialog with id 130 was shown earlier through showDialog.
                this.viewer.dismissDialog(130);
                return;
            case 3:
                // Modes 3 and 5 are identical, as are 4 and 6. The pairs differ only in the
                // loadingFlag value.
                this.viewer.loadingFlag = true;
                this.viewer.resetPending = false;
                dialogInterface.cancel();
                return;
            case 4:
                this.viewer.loadingFlag = false;
                this.viewer.resetPending = false;
                dialogInterface.cancel();
                return;
            case 5:
                this.viewer.loadingFlag = true;
                this.viewer.resetPending = false;
                dialogInterface.cancel();
                return;
            case 6:
                this.viewer.loadingFlag = false;
                this.viewer.resetPending = false;
                dialogInterface.cancel();
                return;
            case 7:
                ImageViewerAct imageViewerAct = this.viewer;
                // A VIEW intent on a market URI built from this package name asks the platform to
                // open the app's store page. The viewer then finishes.
                Uri parse = Uri.parse("market://details?id=" + imageViewerAct.getPackageName());
                imageViewerAct.startActivity(new Intent("android.intent.action.VIEW", parse));
                imageViewerAct.finish();
                return;
            default:
                // Any other mode only clears resetPending and does not cancel the dialog here.
                this.viewer.resetPending = false;
                return;
        }
    }
}
