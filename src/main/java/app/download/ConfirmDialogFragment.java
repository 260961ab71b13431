/*
 * Builds a confirmation dialog from the dialog_bottom_btns layout, filling it from public fields
 * that the caller must set before the fragment is shown, because onCreateDialog reads them only
 * once. The buttonType value, mapped through ButtonMode.ordinal, picks a one-button row or a
 * two-button row. Button clicks go to DialogButtonListener, which calls the listener field and
 * then dismisses the fragment.
 */
package app.download;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.backend.ButtonMode;
import selronix.jp.papers.R;

/**
 * 確認ダイアログを提供します。
 */
public class ConfirmDialogFragment extends androidx.fragment.app.DialogFragment {

    /** ダイアログのタイトルです。 */
    public String title = null;

    /** ダイアログのメッセージです。 */
    public String message = null;

    /** ボタンの配置タイプです。 */
    public int buttonType = 1;

    /** プラスのラベルです。 */
    public String positiveLabel = null;

    /** マイナスのラベルです。 */
    public String negativeLabel = null;

    /** ボタン押下時のコールバックです。 */
    public DialogCallback listener = null;

    /**
     * ダイアログを生成します。
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(requireActivity());
        // The no-title feature has to be requested before setContentView a few lines below, or the
        // window rejects the request.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_bottom_btns);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        final TextView txtTitle = (TextView)dialog.findViewById(R.id.txt_title);
        // A null or empty title hides the whole title row instead of leaving a blank strip; a null
        // message, by contrast, only blanks the text and keeps its view.
        if ((title == null) || title.equals("")) {
            txtTitle.setText("");
            final LinearLayout boxTitle = (LinearLayout) dialog.findViewById(R.id.lyt_title);
            boxTitle.setVisibility(View.GONE);
        }
        else {
            txtTitle.setText(title);
        }

        final TextView tv = (TextView)dialog.findViewById(R.id.dialog_messsage);
        if (message == null) {
            tv.setText("");
        }
        else {
            tv.setText(message);
        }

        final LinearLayout base1 = (LinearLayout) dialog.findViewById(R.id.lyt_base);
        final LinearLayout base2 = (LinearLayout) dialog.findViewById(R.id.lyt_base2);

        // For result 1, plus sends action 1 and minus sends action 2, which DialogButtonListener
        // treats as confirm and cancel; result 0 shows only the ok button, wired to action 0; any
        // other result leaves both rows as the layout defines them and wires no clicks.
        switch (ButtonMode.ordinal(buttonType)) {
            case 1 : base1.setVisibility(View.GONE);
                base2.setVisibility(View.VISIBLE);

                final FrameLayout btnPlus = (FrameLayout) dialog.findViewById(R.id.btn_plus);
                btnPlus.setOnClickListener(new DialogButtonListener(this, 1));
                final FrameLayout btnMinus = (FrameLayout) dialog.findViewById(R.id.btn_minus);
                btnMinus.setOnClickListener(new DialogButtonListener(this, 2));

                ((TextView)dialog.findViewById(R.id.text_plus)).setText(positiveLabel);
                ((TextView)dialog.findViewById(R.id.text_minus)).setText(negativeLabel);
                break;

            case 0 : base1.setVisibility(View.VISIBLE);
                base2.setVisibility(View.GONE);

                final FrameLayout btnOk = (FrameLayout) dialog.findViewById(R.id.btn_ok);
                btnOk.setOnClickListener(new DialogButtonListener(this, 0));
                ((TextView)dialog.findViewById(R.id.text_ok)).setText(positiveLabel);
                break;

            default : break;
        }

        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }
}
