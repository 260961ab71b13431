/*
 * Settings screen that edits an admin mode, an ad date type, an hour offset, a stored date and
 * time and an info-visible flag in the preferences from LoggingUtils.getAdminSettings. onStart
 * binds the views and listeners, then refreshSettings copies stored values into them. The date and
 * time dialogs write a combined millisecond timestamp back and update the button labels, and the
 * date type decides which controls are enabled.
 */
package jp.renrerel.viewer.viewer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import app.overlay.AdminButtonListener;
import app.overlay.AdminCheckListener;
import app.overlay.AdminSpinnerListener;

import app.legacy.LoggingUtils;

import java.util.Calendar;

public class AdminSetting extends Activity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
  public static final int DEFAULT_MODE = 0;
  public Spinner adminModeSpinner;
  public CheckBox infoVisibleCheckBox;
  /**
   * day, month, year, hour and minute hold the current date-time choice; month is zero-based as
   * Calendar uses it.
   */
  public int day;
  public Button dateButton;
  public Spinner dateTypeSpinner;
  public Spinner hourSpinner;
  public int minute;
  public int month;
  public Button timeButton;
  public int year;
  public int hour;

  /**
   * Stored integers become spinner positions: admin_mode defaults to 0, ad_date_type to 1 and
   * add_hour to 9. onStart must have bound the spinners and buttons first, since they are used
   * without null checks.
   */
  public final void refreshSettings() {
    int mode = 0;
    SharedPreferences pref = LoggingUtils.getAdminSettings(this.getApplicationContext());
    int item = pref.getInt("admin_mode", mode);

    this.adminModeSpinner.setSelection(item);
    pref = LoggingUtils.getAdminSettings(this.getApplicationContext());
    item = pref.getInt("ad_date_type", 1);

    this.dateTypeSpinner.setSelection(item);
    pref = LoggingUtils.getAdminSettings(this.getApplicationContext());
    item = pref.getInt("add_hour", 9);

    this.hourSpinner.setSelection(item);
    pref = LoggingUtils.getAdminSettings(this.getApplicationContext());
    long long_item = pref.getLong("datetime_mill", 0L);

    // A stored 0 means no date was chosen, so the current time is shown instead; it is not written
    // back.
    if(long_item == 0L) {
      long_item = System.currentTimeMillis();
    }

    Calendar cl = Calendar.getInstance();

    cl.setTimeInMillis(long_item);
    // Calendar fields 1, 2, 5, 11 and 12 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY and MINUTE.
    this.year = cl.get(1);
    this.month = cl.get(2);
    this.day = cl.get(5);
    this.hour = cl.get(11);
    this.minute = cl.get(12);

    pref = LoggingUtils.getAdminSettings(this.getApplicationContext());
    // Type 1 enables only the hour spinner, type 2 only the date and time buttons, and type 0
    // none; any other value leaves their enabled states unchanged.
    switch (pref.getInt("ad_date_type", 1)) {
      default:
        break;

      case 1:
        this.hourSpinner.setEnabled(true);
        this.dateButton.setEnabled(false);
        this.timeButton.setEnabled(false);
        break;

      case 2:
        this.hourSpinner.setEnabled(false);
        this.dateButton.setEnabled(true);
        this.timeButton.setEnabled(true);
        break;

      case 0:
        this.hourSpinner.setEnabled(false);
        this.dateButton.setEnabled(false);
        this.timeButton.setEnabled(false);
        break;
    }

    this.updateDateText();
    if (this.timeButton != null) {
      String time_item = "%02d:%02d";
      Object[] obj = new Object[]{Integer.valueOf(this.hour), Integer.valueOf(this.minute)};
      // Both parts are zero-padded, so hour 9 and minute 5 show as 09:05.
      this.timeButton.setText(String.format(time_item, obj));
    }

    if (this.infoVisibleCheckBox != null) {
      boolean bool_item = LoggingUtils.getAdminSettings(this.getApplicationContext()).getBoolean("ad_info_visible", true);
      this.infoVisibleCheckBox.setChecked(bool_item);
    }

  }

  public final void updateDateText() {
    if (this.dateButton != null) {
      String date_item = "%04d/%02d/%02d";
      // Calendar months start at 0, so one is added: year 987, month 0, day 3 shows as 0987/01/03.
      Object[] time_items = new Object[]{Integer.valueOf(this.year), Integer.valueOf(this.month + 1), Integer.valueOf(this.day)};
      this.dateButton.setText(String.format(date_item, time_items));
    }

  }

  @Override
  public final void onCreate(Bundle args) {
    super.onCreate(args);
    // Window feature 1 removes the title bar; it must be requested before setContentView.
    this.requestWindowFeature(1);
    this.setContentView(2131492892);
  }

  @Override
  public final void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
    this.year = selectedYear;
    this.month = selectedMonth;
    this.day = selectedDay;
    Context context = this.getApplicationContext();
    int month = this.month;
    int hour = this.hour;
    int minute = this.minute;
    Calendar cl = Calendar.getInstance();
    cl.set(selectedYear, month, selectedDay, hour, minute);
    long time_msec = cl.getTimeInMillis();
    LoggingUtils.getAdminSettings(context).edit().putLong("datetime_mill", time_msec).commit();
    this.updateDateText();
  }

  @Override
  public final void onStart() {
    super.onStart();
    // Views are looked up and listeners attached on every start, before refreshSettings reads
    // them; each spinner and button listener is built with its own index 0, 1 or 2.
    FrameLayout view = (FrameLayout)this.findViewById(2131296322);
    AdminButtonListener listener = new AdminButtonListener(this, 0);
    view.setOnClickListener(listener);
    this.adminModeSpinner = (Spinner)this.findViewById(2131296320);
    AdminSpinnerListener spinnerListener = new AdminSpinnerListener(this, 0);
    this.adminModeSpinner.setOnItemSelectedListener(spinnerListener);
    this.dateTypeSpinner = (Spinner)this.findViewById(2131296318);
    spinnerListener = new AdminSpinnerListener(this, 1);
    this.dateTypeSpinner.setOnItemSelectedListener(spinnerListener);
    this.hourSpinner = (Spinner)this.findViewById(2131296319);
    spinnerListener = new AdminSpinnerListener(this, 2);
    this.hourSpinner.setOnItemSelectedListener(spinnerListener);
    this.dateButton = (Button)this.findViewById(2131296321);
    listener = new AdminButtonListener(this, 1);
    this.dateButton.setOnClickListener(listener);
    this.timeButton = (Button)this.findViewById(2131296323);
    listener = new AdminButtonListener(this, 2);
    this.timeButton.setOnClickListener(listener);
    this.infoVisibleCheckBox = (CheckBox)this.findViewById(2131296317);
    AdminCheckListener checkListener = new AdminCheckListener(this);
    this.infoVisibleCheckBox.setOnCheckedChangeListener(checkListener);
    this.refreshSettings();
  }

  @Override
  public final void onTimeSet(TimePicker timePicker, int hour, int minute) {
    this.hour = hour;
    this.minute = minute;
    Context context = this.getApplicationContext();
    int year = this.year;
    int month = this.month;
    int day = this.day;
    Calendar calendar = Calendar.getInstance();
    calendar.set(year, month, day, hour, minute);
    long time_msec = calendar.getTimeInMillis();
    LoggingUtils.getAdminSettings(context).edit().putLong("datetime_mill", time_msec).commit();
    if (this.timeButton != null) {
      String time_item = "%02d:%02d";
      Object[] time_items = new Object[]{hour, this.minute};
      this.timeButton.setText(String.format(time_item, time_items));
    }

  }


}
