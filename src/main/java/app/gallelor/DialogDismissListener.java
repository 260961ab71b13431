/*
 * Dialog button listener whose kind, fixed at construction, decides what a click does: cancel the
 * dialog, dismiss it, or leave it as it is. The two-argument constructor sets only kind, so both
 * constructors build the same listener.
 */
package app.gallelor;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogDismissListener(int i) {
        this.kind = i;
    }

    private final void onPlainClick(DialogInterface dialogInterface, int i) {
    }

    private final void onIgnoredClick(DialogInterface dialogInterface, int i) {
    }

    private final void onNoopClick(DialogInterface dialogInterface, int i) {
    }

    private final void onSkippedClick(DialogInterface dialogInterface, int i) {
    }

    private final void onUnusedClick(DialogInterface dialogInterface, int i) {
    }

    private final void onQuietClick(DialogInterface dialogInterface, int i) {
    }

    private final void onIdleClick(DialogInterface dialogInterface, int i) {
    }

    private final void onEmptyClick(DialogInterface dialogInterface, int i) {
    }

    private final void onBlankClick(DialogInterface dialogInterface, int i) {
    }

    private final void onNullClick(DialogInterface dialogInterface, int i) {
    }

    private final void onVoidClick(DialogInterface dialogInterface, int i) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // cancel() runs any OnCancelListener before dismissing the dialog, while dismiss() does
        // not. Kinds 0 to 3 and 13 cancel, kinds 14 and 15 dismiss, and kinds 4 to 12 or any other
        // value leave the dialog untouched.
        switch (this.kind) {
            case 0:
                dialogInterface.cancel();
                return;
            case 1:
                dialogInterface.cancel();
                return;
            case 2:
                dialogInterface.cancel();
                return;
            case 3:
                dialogInterface.cancel();
                return;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                // Kinds 4 to 12 all land on this break, so the click has no effect on the dialog.
                break;
            // Kind 13 ends with break rather than return. Nothing follows the switch, so the
            // result is the same as in the cancelling cases above.
            case 13:
                dialogInterface.cancel();
                break;
            case 14:
                dialogInterface.dismiss();
                return;
            case 15:
                dialogInterface.dismiss();
                return;
            default:
                return;
        }
    }

    public DialogDismissListener(int i, Object obj) {
        this.kind = i;
    }
}
