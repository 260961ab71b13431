/*
 * Click handler for ConfirmDialogFragment buttons: action 1 calls onConfirm, while action 0 and
 * every other value call onCancel2. In each case the listener is optional and the fragment is
 * dismissed afterwards.
 */
package app.download;

import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {

    public final int action;
    public final ConfirmDialogFragment dialog;

    public DialogButtonListener(ConfirmDialogFragment dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // ConfirmDialogFragment passes 0 for its lone ok button, 1 for plus and 2 for minus; 2 has
        // no case and falls to the default branch.
        switch (action) {
            case  0 :
                final ConfirmDialogFragment par = dialog;

                if (par.listener != null) {
                    par.listener.onCancel2();
                }

                par.dismiss();
                break;

            case  1 :
                final ConfirmDialogFragment thzis = dialog;

                // the plus button carries the positive label: it confirms
                if (thzis.listener != null) {
                    thzis.listener.onConfirm();
                }

                thzis.dismiss();
                break;

            default :
                final ConfirmDialogFragment thiz = dialog;

                if (thiz.listener != null) {
                    thiz.listener.onCancel2();
                }

                thiz.dismiss();
        }
    }

}
