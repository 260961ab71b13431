/*
 * Click handler for the buttons of an InfoDialogFragment: kind 1 confirms, while kind 0 and any
 * other value cancel. Each branch notifies the fragment's callback only when one is set, then
 * dismisses the fragment, so the dialog closes even without a callback.
 */
package app.download;

import android.view.View;

public final class DialogActionListener implements View.OnClickListener {

    public final int kind;

    /** オーナーオブジェクト。 */
    public final InfoDialogFragment owner;

    /**
     * コンストラクタ。
     */
    public DialogActionListener(InfoDialogFragment parent, int id) {
        this.kind = id;
        this.owner = parent;
    }

    /**
     * クリックされたことを通知します。
     */
    @Override
    public void onClick(View view) {
        InfoDialogFragment par;
        // The callback always runs before dismiss is requested, so it is notified while the
        // fragment is still attached.
        switch (kind) {
            case  0 : par = owner;
                      if (par.callback != null) {
                          par.callback.onCancel();
                      }

                      par.dismiss();
                      break;

            case  1 : par = owner;
                      if (par.callback != null) {
                          par.callback.onConfirm();
                      }

                      par.dismiss();
                      break;

            default : par = owner;
                      if (par.callback != null) {
                          par.callback.onCancel();
                      }

                      par.dismiss();
        }
    }
}
