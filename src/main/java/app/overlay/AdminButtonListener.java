/*
 * Handles clicks from the buttons of the AdminSetting screen, choosing the action by the kind
 * fixed at construction. Kind 0 closes the screen, kind 1 opens a date picker, and any other value
 * opens a time picker, each seeded from the date and time fields stored on the setting.
 */
package app.overlay;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;

import jp.renrerel.viewer.viewer.AdminSetting;

public final class AdminButtonListener implements View.OnClickListener {

    public final int                kind;
    public final AdminSetting setting;

    public AdminButtonListener(final AdminSetting setting, final int kind) {
        this.kind     = kind;
        this.setting = setting;
    }

    @Override
    public void onClick(final View view) {

        switch (kind) {

            // 終了ボタン。
            case 0:
                setting.finish();
                break;

                // 日付選択ボタン。
            case 1:
                // The setting is passed twice, as the dialog's context and as its date-set
                // callback, so the chosen date is delivered back to AdminSetting.
                new DatePickerDialog(setting, setting, setting.year, setting.month, setting.day).show();
                break;

                // 時刻選択ボタン。
            default:
                // The final true selects the 24-hour format, and the hour and minute come back to
                // the setting through its callback.
                new TimePickerDialog(setting, setting, setting.hour, setting.minute, true).show();
                break;
        }
    }
}
