/*
 * Settings screen built from the config preference XML. onCreate loads the preferences, adds an
 * app-info footer and click targets, and forces the draw_mode box on. It also fills the
 * default_region list from the first media group and shows the send_log flag in its checkbox.
 * onResume puts the current choices into the list summaries and registers for changes, and onPause
 * unregisters. The change callback refreshes summaries and copies loging_enabled into the separate
 * setting file as send_log.
 */
package selronix.jp.papers;

import app.contents.ContentItem;
import app.contents.MediaGroupInfo;

import app.util.CommonUtils;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.settings.AppComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.renrerel.viewer.viewer.base.CustamApplication;

import app.download.ConfigClickListener;

public class ConfigAct extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    public static final int ZERO = 0;

    /**
     * Assigned by preference key in onCreate and read later by onResume and the change callback.
     */
    public ListPreference regionPref;
    public ListPreference zoomSpeedPref;
    public ListPreference tapZoomPref;
    public CheckBoxPreference loggingPref;



    /**
     * Builds a multi-line block of app name, version, OS release, device model and device key, one
     * labelled line each, for the footer text.
     */
    public final String getAppInfo() {
        String ret = "";

        Resources res = getApplicationContext().getResources();
        ret = ret + "アプリ名　　　　：" + res.getString(R.string.app_name)+"　Android版\n";
        ret  = ret + "アプリバージョン：" + CommonUtils.getAppVersionName(getApplicationContext())+"\n";
        ret  = ret + "ＯＳバージョン　：" + android.os.Build.VERSION.RELEASE +"\n";
        ret  = ret + "端末モデル名　　：" + android.os.Build.MODEL +"\n";
        ret  = ret + "端末固有文字列　：" + CommonUtils.getUniqueKey(getApplicationContext()) +"\n";

        return ret;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf);
        addPreferencesFromResource(R.xml.config);
        LinearLayout footer = (LinearLayout) this.getLayoutInflater().inflate(R.layout.footer, null);
        getListView().addFooterView(footer);

        TextView version = (TextView)footer.findViewById(R.id.version);
        version.setText(getAppInfo());

        Button web = (Button)footer.findViewById(R.id.web);
        // The web button and the banner share one listener type, told apart by the int passed (0
        // or 1).
        web.setOnClickListener(new ConfigClickListener(this,ZERO));
        FrameLayout banner = (FrameLayout)this.findViewById(R.id.banner);
        banner.setOnClickListener(new ConfigClickListener(this,1));

        regionPref  = (ListPreference) getPreferenceScreen().findPreference("default_region");
        zoomSpeedPref  = (ListPreference) getPreferenceScreen().findPreference("zoom_scroll_speed");
        tapZoomPref  = (ListPreference) getPreferenceScreen().findPreference("tap_zoom_scale");

        CheckBoxPreference drawPref = (CheckBoxPreference) getPreferenceScreen().findPreference("draw_mode");
        loggingPref = (CheckBoxPreference) getPreferenceScreen().findPreference("loging_enabled");

        SharedPreferences defPref = PreferenceManager.getDefaultSharedPreferences(this);
        // draw_mode defaults to true only on screens whose diagonal exceeds 6.5. A stored value
        // takes priority, and the commit writes it back so the key exists afterwards.
        boolean btn = (CommonUtils.getScreenDiagonal(this) > 6.5F) ? true : false;
        SharedPreferences.Editor editor = defPref.edit();
        btn = defPref.getBoolean("draw_mode",btn);
        editor.putBoolean("draw_mode",btn);
        editor.commit();
        drawPref.setChecked(btn);
        drawPref.setDefaultValue(btn);

        // The checkbox is then shown checked and disabled whatever the value above, with an
        // explanatory summary.
        drawPref = (CheckBoxPreference) getPreferenceScreen().findPreference("draw_mode");
        drawPref.setChecked(true);
        drawPref.setDefaultValue(true);
        drawPref.setSummary(this.getResources().getString(R.string.using_btn_statement));
        drawPref.setEnabled(false);
        editor.putBoolean("draw_mode",true);




        // The region list is rebuilt only when the application component holds a media list;
        // otherwise the XML entries stay.
        AppComponent comp = ((CustamApplication)getApplication()).appComponent;
        if (comp.mediaList != null) {
            final ArrayList<String> array = new ArrayList<String>();
            HashMap<String,String> mediaMap = new HashMap<String,String>();

            // Only these five media codes become region entries; items with other codes are
            // skipped.
            mediaMap.put("MTM","東京");
            mediaMap.put("MOM","大阪");
            mediaMap.put("MCM","中部");
            mediaMap.put("MSM","西部");
            mediaMap.put("MHM","北海道");
            List mediaGroupInfo = comp.mediaList.mediaGroups;
            // Only the first media group is scanned, and the entries keep its item order.
            for(int cnt=0;cnt<((MediaGroupInfo) mediaGroupInfo.get(0)).items.size();cnt++) {
                String code = ((ContentItem) ((MediaGroupInfo) mediaGroupInfo.get(0)).items.get(cnt)).mediaCode;
                if (mediaMap.containsKey(code)) {
                    String val = mediaMap.get(code);
                    array.add(val);
                }
            }

            // Each entry's value is its index as a string, e.g. codes MTM, XYZ, MOM give entries
            // 東京, 大阪 with values "0", "1".
            final String [] entries = new String [array.size()];
            final String [] values = new String [array.size()];
            for(int cnt=0;cnt<array.size();cnt++) {
                entries[cnt] = array.get(cnt);
                values[cnt] = String.valueOf(cnt);
            }



            // A stored index past the new list, such as "4" when only two regions exist, is reset
            // to 0 and saved.
            int pos = Integer.valueOf(defPref.getString("default_region","0"));
            if ((values.length-1) < pos ) {
                regionPref.setValueIndex(0);
                pos =0;
                defPref.edit().putString("default_region", String.valueOf(pos)).commit();
            }
            regionPref.setEntries(entries);
            regionPref.setEntryValues(values);
        }
        // The logging flag lives in the separate setting file under send_log, defaulting to true,
        // not in the default preferences.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
        boolean chk = sp.getBoolean("send_log",true);
        loggingPref.setChecked(chk);     //ログフラグ設定

    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no changes are handled while paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // getEntry is null when the stored value matches no entry, and then the summary is left
        // unchanged.
        if(regionPref.getEntry() != null) {
            regionPref.setSummary("起動時に表示する紙面です。"
                    + "現在の設定：" + regionPref.getEntry().toString());
        }
        if(zoomSpeedPref.getEntry() != null) {
            zoomSpeedPref.setSummary("紙面拡大時のスクロール速度です。"
                    + "現在の設定：" + zoomSpeedPref.getEntry().toString());
        }
        if(tapZoomPref.getEntry() != null) {
            tapZoomPref.setSummary("記事を選択した時の拡大の大きさです。"
                    + "現在の設定：" + tapZoomPref.getEntry().toString());
        }
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences settings, String key) {
        // Only the changed key's summary is rebuilt; other keys are ignored.
        if(key.equals("zoom_scroll_speed")) {
            zoomSpeedPref.setSummary("紙面拡大時のスクロール速度です。"
                    + "現在の設定：" + zoomSpeedPref.getEntry().toString());
        }else if(key.equals("tap_zoom_scale")) {
            tapZoomPref.setSummary("記事を選択した時の拡大の大きさです。"
                    + "現在の設定：" + tapZoomPref.getEntry().toString());
        }else if(key.equals("loging_enabled")) {                          //ログ送信設定
            // The checkbox state is copied to send_log in the setting file, where onCreate reads
            // it back.
            if(loggingPref != null) {
                //ログ設定
                boolean btn = loggingPref.isChecked();
                SharedPreferences sp = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
                sp.edit().putBoolean("send_log", btn).commit();
            }
        }else if(key.equals("default_region")) {
            regionPref.setSummary("起動時に表示する紙面です。"
                    + "現在の設定：" + regionPref.getEntry().toString());
        }
    }
    @Override
    public final boolean onPreferenceClick(Preference prefs){
        // Returning false leaves the click to default handling.
        return false;
    }
}
