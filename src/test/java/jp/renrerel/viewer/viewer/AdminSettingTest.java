/*
 * Opens the admin settings screen through the home menu listener with id 11. Each control writes
 * its value to the preferences from LoggingUtils.getAdminSettings. The date type spinner decides
 * which controls are usable: 1, the default, enables only the hour spinner; 2 enables the date and
 * time buttons; 0 disables all three. The date and time pickers combine into one datetime_mill
 * value, and a newly built screen shows the stored values again. Spinner listeners run only when
 * the main looper is idled, so every change is followed by idling it.
 */
package jp.renrerel.viewer.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.legacy.LoggingUtils;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.R;
import selronix.jp.papers.home.StoreAct2;
import selronix.jp.papers.top.TopAct;
import stubs.server.ContentServer;

/** The hidden admin settings for ad testing (home menu id 11, which no menu adds). */
@RunWith(RobolectricTestRunner.class)
public class AdminSettingTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        // spinners select as on a device (listener after layout, only on a change), not at once
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = AppHost.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
        // Cleared so that later test classes get Robolectric's default spinner selection.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private AdminSetting openFromHome() throws Exception {
        TopAct top = Robolectric.buildActivity(TopAct.class).setup().get();
        assertTrue("no terms dialog", AppHost.runUntil(() -> AppHost.dialog(top) != null));
        AppHost.dialog(top).findViewById(R.id.btn_plus).performClick();
        StoreAct2 home = Robolectric.buildActivity(StoreAct2.class, AppHost.nextStarted()).setup().get();
        // Selecting id 11 starts AdminSetting with an intent, and the screen is then built from
        // that intent.
        home.menuListener.onMenuItemSelected(11);
        Intent next = AppHost.nextStarted();
        assertEquals(AdminSetting.class.getName(), next.getComponent().getClassName());
        AdminSetting admin = Robolectric.buildActivity(AdminSetting.class, next).setup().get();
        // Runs pending layout and listener work before the test reads any preference.
        shadowOf(Looper.getMainLooper()).idle();
        return admin;
    }

    @Test
    public void dateTimeTypeWithAChosenMomentIsStored() throws Exception {
        AdminSetting admin = openFromHome();
        SharedPreferences prefs = LoggingUtils.getAdminSettings(admin);
        // defaults: time type, only the hour spinner usable
        assertEquals(1, prefs.getInt("ad_date_type", -1));
        assertTrue(admin.hourSpinner.isEnabled());
        assertFalse(admin.dateButton.isEnabled());

        admin.dateTypeSpinner.setSelection(2);        // 日時指定
        // The listener stores position 2 and switches which controls are enabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prefs.getInt("ad_date_type", -1));
        assertFalse(admin.hourSpinner.isEnabled());
        assertTrue(admin.dateButton.isEnabled() && admin.timeButton.isEnabled());

        admin.dateButton.performClick();
        // The click shows a DatePickerDialog, taken as the latest dialog and set to 1 May 2024.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, Calendar.MAY, 1);
        // OK writes the date to the button as yyyy/MM/dd, e.g. 2024/05/01.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024/05/01", admin.dateButton.getText().toString());

        admin.timeButton.performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 6:05 is shown as 06:05, with the hour and minute each padded to two digits.
        time.updateTime(6, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("06:05", admin.timeButton.getText().toString());

        // The stored millis are read back in the default time zone and give the chosen day
        // together with the chosen time.
        Calendar chosen = Calendar.getInstance();
        chosen.setTimeInMillis(prefs.getLong("datetime_mill", 0L));
        assertEquals(2024, chosen.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, chosen.get(Calendar.MONTH));
        assertEquals(1, chosen.get(Calendar.DAY_OF_MONTH));
        assertEquals(6, chosen.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, chosen.get(Calendar.MINUTE));

        // Hour 15, admin mode 1 and the info hidden are each stored under their own key only after
        // the looper runs.
        admin.hourSpinner.setSelection(15);
        admin.adminModeSpinner.setSelection(1);
        admin.infoVisibleCheckBox.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, prefs.getInt("add_hour", -1));
        assertEquals(1, prefs.getInt("admin_mode", -1));
        assertFalse(prefs.getBoolean("ad_info_visible", true));

        // the settings are kept when the screen opens again
        admin.findViewById(R.id.admin_close).performClick();
        assertTrue(admin.isFinishing());
        // Built without an intent, so its values can come only from the stored preferences.
        AdminSetting again = Robolectric.buildActivity(AdminSetting.class).setup().get();
        assertEquals("2024/05/01", again.dateButton.getText().toString());
        // Position 15 is the same value that was stored as add_hour.
        assertEquals(15, again.hourSpinner.getSelectedItemPosition());
        assertFalse(again.infoVisibleCheckBox.isChecked());
    }

    @Test
    public void dateTypeNoneDisablesEveryDateControl() throws Exception {
        AdminSetting admin = openFromHome();
        admin.dateTypeSpinner.setSelection(0);        // なし
        shadowOf(Looper.getMainLooper()).idle();
        // Type 0 is stored, and with it the hour spinner and both buttons are disabled.
        assertEquals(0, LoggingUtils.getAdminSettings(admin).getInt("ad_date_type", -1));
        assertFalse(admin.hourSpinner.isEnabled());
        assertFalse(admin.dateButton.isEnabled());
        assertFalse(admin.timeButton.isEnabled());
    }
}
