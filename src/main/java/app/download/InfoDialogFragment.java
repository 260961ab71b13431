/*
 * Builds a custom dialog from a layout, fills its title and message, and shows either a
 * single-button row or a two-button row whose clicks go to DialogActionListener with codes 0, 1
 * and 2. The title wrapper is hidden when there is no title, and the message can be plain text or
 * HTML with tappable links. onStart() makes the window a square of 80 percent of the shorter
 * screen side.
 */
package app.download;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.backend.ButtonMode;
import selronix.jp.papers.R;

/**
 * Dialog setup happens in onCreateDialog(); the public fields must be set before it runs. onStart() then sizes the
 * window.
 */
public class InfoDialogFragment extends DialogFragment {
    public String title = null;
    public String message = null;
    public boolean useHtml = false;
    /**
     * Passed through ButtonMode.ordinal; a result of 0 gives the single button, 1 the pair,
     * anything else neither.
     */
    public int buttonMode = 1;
    public String positiveText = null;
    public String negativeText = null;
    public ActionCallback callback = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // ダイアログの作成
        final Dialog dialog = new Dialog(requireActivity());
        Drawable bgColor;

        // requestFeature must come before setContentView, as Android rejects window features once
        // content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.rmt9979_info_dialog);

        bgColor = new ColorDrawable(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(bgColor);

        TextView titleText = ((TextView)dialog.findViewById(R.id.dm_title));
        // A null or empty title clears the text and hides the whole title wrapper.
        if (title == null || title.equals("")) {
            titleText.setText("");
            ((LinearLayout)dialog.findViewById(R.id.dm_title_wp)).setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }

        TextView textView = ((TextView)dialog.findViewById(R.id.dm_text));
        if (message == null) {
            textView.setText("");
        } else if (useHtml) {
            // Auto-linking is turned off so the links built from the HTML are kept, and
            // LinkMovementMethod makes them respond to taps.
            textView.setAutoLinkMask(0);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(Html.fromHtml(message));
        } else {
            textView.setText(message);
        }

        LinearLayout buttonsHolder0 = (LinearLayout)dialog.findViewById(R.id.dm_buttons_0);
        LinearLayout buttonsHolder1 = (LinearLayout)dialog.findViewById(R.id.dm_buttons_1);

        // For any other result neither row's visibility is changed and no listener is set, so the
        // layout's own defaults decide what shows.
        switch (ButtonMode.ordinal(buttonMode)) {
            case 0:
                // OKボタン
                buttonsHolder0.setVisibility(View.VISIBLE);
                buttonsHolder1.setVisibility(View.GONE);
                ((FrameLayout) dialog.findViewById(R.id.dm_btn_ok))
                        .setOnClickListener(new DialogActionListener(this, 0));
                ((TextView) dialog.findViewById(R.id.dm_btn_ok_txt)).setText(positiveText);

                break;

            case 1:
                // OKとキャンセルボタン
                buttonsHolder0.setVisibility(View.GONE);
                buttonsHolder1.setVisibility(View.VISIBLE);
                ((FrameLayout) dialog.findViewById(R.id.dm_btn_pos))
                        .setOnClickListener(new DialogActionListener(this, 1));
                ((FrameLayout) dialog.findViewById(R.id.dm_btn_neg))
                        .setOnClickListener(new DialogActionListener(this, 2));
                ((TextView) dialog.findViewById(R.id.dm_btn_pos_txt)).setText(positiveText);
                ((TextView) dialog.findViewById(R.id.dm_btn_neg_txt)).setText(negativeText);

                break;

            default:
                break;
        }

        return dialog;
    }

    public void setDefaultButtons() {
        buttonMode = 1;
        // negativeText is left as it is, so the cancel label stays null, shown as empty text,
        // unless set separately.
        positiveText = "OK";
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // 縦横の短い方の80%をwidth/heightに設定
        DisplayMetrics dm = getResources().getDisplayMetrics();
        WindowManager.LayoutParams la = dialog.getWindow().getAttributes();
        int minimum = Math.min(dm.widthPixels, dm.heightPixels);
        // Width and height both become 80 percent of the shorter side, truncated: a 1080 by 2340
        // screen gives an 864 by 864 window.
        la.height = la.width = (int) (minimum * 0.80);
        dialog.getWindow().setAttributes(la);

    }
}
