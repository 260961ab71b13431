/*
 * Saves a spinner's selected position in the admin preferences, choosing the key by the kind given
 * at construction. Kind 0 stores "admin_mode", kind 1 stores "ad_date_type" and then refreshes the
 * screen, and any other kind stores "add_hour". The stored value is the raw list position, so the
 * order of each spinner's entries defines what each number means.
 */
package app.overlay;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import app.legacy.LoggingUtils;
import jp.renrerel.viewer.viewer.AdminSetting;

public final class AdminSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final int                kind;
    public final AdminSetting setting;

    public AdminSpinnerListener(final AdminSetting setting, final int kind) {
        this.kind     = kind;
        this.setting = setting;
    }

    @Override
    public void onItemSelected(final AdapterView parent, final View view, final int position, final long id) {

        switch (kind) {

            // モード選択スピナー。
            case 0: {
                // The position is stored unchanged, so picking the third entry saves 2 under
                // "admin_mode".
                final Context context = setting.getApplicationContext();
                final int mode = AdminSetting.DEFAULT_MODE;

                // 設定を保存。
                LoggingUtils.getAdminSettings(context).edit().putInt("admin_mode", position).commit();
            }
            break;

            case 1: {
                // Only this kind refreshes the screen, and refreshSettings is called after the
                // commit, so the new ad_date_type is already written when the redraw starts.
                final Context context = setting.getApplicationContext();
                final int mode = AdminSetting.DEFAULT_MODE;

                // 設定を保存。
                LoggingUtils.getAdminSettings(context).edit().putInt("ad_date_type", position).commit();

                // 再描画。
                setting.refreshSettings();
            }
            break;

            // 時間選択スピナー。
            default: {
                // The hour spinner also stores its position as is, so the first entry saves 0
                // under "add_hour".
                final Context context = setting.getApplicationContext();
                final int mode = AdminSetting.DEFAULT_MODE;

                // 設定を保存。
                LoggingUtils.getAdminSettings(context).edit().putInt("add_hour", position).commit();
            }
            break;
        }
    }

    /**
     * Clearing the selection stores nothing, so the last committed position stays in effect.
     */
    @Override
    public void onNothingSelected(final AdapterView parent) {
    }
}
