/*
 * Stores a check box's state in the admin preferences under "ad_info_visible" each time the box
 * changes, using the application context of the AdminSetting screen.
 */
package app.overlay;

import android.widget.CompoundButton;

import app.legacy.LoggingUtils;
import jp.renrerel.viewer.viewer.AdminSetting;

public final class AdminCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final AdminSetting setting;

    public AdminCheckListener(final AdminSetting setting) {
        this.setting = setting;
    }

    @Override
    public void onCheckedChanged(final CompoundButton button, final boolean value) {
        final int mode = AdminSetting.DEFAULT_MODE;
        // commit() writes synchronously, so the new value is stored before the handler returns.
        LoggingUtils.getAdminSettings(setting.getApplicationContext()).edit().putBoolean("ad_info_visible", value).commit();
    }
}
