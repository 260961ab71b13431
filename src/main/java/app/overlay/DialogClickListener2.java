/*
 * Handles a dialog button press for the book viewer, choosing the action by kind. Kinds 1 and 5
 * and any unlisted value cancel the dialog and jump to the start of the book with changePage(0, 0,
 * mode). Kind 2 resets view state before asking to save the book. Kind 3 locks the page, and kind
 * 4 starts a download.
 */
package app.overlay;

import android.content.DialogInterface;

import app.upload.MessengerIpcClient;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final BookViewerActivity owner;
    public final int kind;

    public DialogClickListener2(BookViewerActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                BookViewerActivity activity = owner;
                MessengerIpcClient bookReference = activity.pendingBook;
                activity.getClass();
                break;
            }
            case 1: {
                dialog.cancel();
                BookViewerActivity activity = owner;
                // contentInfo.binding must be non-null. "1" selects mode 2; any other value selects
                // mode 1.
                if (activity.contentInfo.binding.equals("1")) {
                    activity.pageView.changePage(0, 0, 2);
                } else {
                    activity.pageView.changePage(0, 0, 1);
                }
                break;
            }
            case 2: {
                // Kinds 2 to 4 dismiss rather than cancel the dialog, so a cancel listener set on
                // it is not triggered.
                dialog.dismiss();
                BookViewerActivity activity = owner;
                // Layer type 2 is View.LAYER_TYPE_HARDWARE. touchMode is reset to 0 and dragBy(0,
                // 0) is applied with no offset, all before confirmSaveBook runs.
                activity.pageView.setLayerType(2, null);
                activity.touchMode = 0;
                activity.pageView.dragBy(0.0F, 0.0F);
                activity.confirmSaveBook();
                break;
            }
            case 3: {
                // Only sets the flag and closes the dialog; no page change follows.
                owner.isPageLocked = true;
                dialog.dismiss();
                break;
            }
            case 4: {
                dialog.dismiss();
                owner.startDownload();
                break;
            }
            case 5: {
                dialog.cancel();
                BookViewerActivity activity = owner;
                if (activity.contentInfo.binding.equals("1")) {
                    activity.pageView.changePage(0, 0, 2);
                } else {
                    activity.pageView.changePage(0, 0, 1);
                }
                break;
            }
            default: {
                dialog.cancel();
                BookViewerActivity activity = owner;
                if (activity.contentInfo.binding.equals("1")) {
                    activity.pageView.changePage(0, 0, 2);
                } else {
                    activity.pageView.changePage(0, 0, 1);
                }
                break;
            }
        }
    }
}
