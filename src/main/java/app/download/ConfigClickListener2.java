/*
 * Handles clicks on a ConfigAct2 screen by an index fixed at construction. Index 0 puts the
 * activity's getAppInfo text on the clipboard as a single plain-text item and confirms with a
 * short toast centred vertically; index 1 and every other value finish the activity.
 */
package app.download;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import selronix.jp.papers.ConfigAct2;

public final class ConfigClickListener2 implements View.OnClickListener {

    /**
     * Only 0 selects the clipboard branch; any other value, not just 1, closes the activity.
     */
    public final int kind;
    public final ConfigAct2 activity;

    public ConfigClickListener2(ConfigAct2 activity, int index) {
        this.kind = index;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0 : final ConfigAct2 thzis = activity;

                     final String info = thzis.getAppInfo();
                     final ClipData.Item item = new ClipData.Item(info);
                     final ClipData clipData = new ClipData("data", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
                     final ClipboardManager cm = (ClipboardManager)thzis.getSystemService(Context.CLIPBOARD_SERVICE);
                     cm.setPrimaryClip(clipData);

                     final Toast toast = Toast.makeText(thzis.getApplicationContext(), "クリップボードに問い合わせ情報をコピーしました。", Toast.LENGTH_SHORT);
                     toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                     toast.show();
                     break;

            case 1 :
            default: activity.finish();
        }
    }

}
