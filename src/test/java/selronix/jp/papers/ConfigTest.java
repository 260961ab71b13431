/*
 * Drives the settings screens the way a user reaches them: through the home drawer, using the
 * AppHost helpers against a stub content server that is started before each test and stopped after
 * it. Each test opens the drawer item, takes the intent home started and builds that activity with
 * Robolectric. It then checks which screen opened and where the chosen values are stored. On the
 * first tab the screen is ConfigAct. On the second tab the same drawer index opens ConfigAct2,
 * which copies support details to the clipboard.
 */
package selronix.jp.papers;

import selronix.jp.papers.AppHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import selronix.jp.papers.home.StoreAct2;
import stubs.server.ContentServer;

/** The settings screens opened from the home drawer on either tab. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    @Test
    public void settingsChosenAreStoredAndShown() throws Exception {
        StoreAct2 home = AppHost.home();
        // Asserting the label returned for index 3 ties the index to the settings item, so a
        // reordered drawer fails here instead of opening some other screen.
        assertEquals("設定", AppHost.menu(home, 3));
        Intent next = AppHost.nextStarted();
        assertEquals(ConfigAct.class.getName(), next.getComponent().getClassName());
        ConfigAct config = Robolectric.buildActivity(ConfigAct.class, next).setup().get();
        // No region has been stored yet, so this is the entry the screen shows by default.
        assertEquals("東京", config.regionPref.getEntry());

        // Values are set through the preference objects, so they take the same storage path as a
        // user's choice.
        config.zoomSpeedPref.setValue("300");
        config.loggingPref.setChecked(false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(config);
        assertEquals("300", prefs.getString("zoom_scroll_speed", ""));
        // The summary must end with the newly chosen entry, so it has to be refreshed when the
        // value changes and not only when the screen is built.
        assertTrue(config.zoomSpeedPref.getSummary().toString().endsWith("現在の設定：" + config.zoomSpeedPref.getEntry()));
        // The logging switch is stored in its own private file named "setting", not in the default
        // preferences. The default of true makes a false read proof that a value was written.
        assertFalse(config.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("send_log", true));
    }

    @Test
    public void storedRegionPastTheListIsReset() throws Exception {
        StoreAct2 home = AppHost.home();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        // commit() writes synchronously, so ConfigAct reads "3" when it is created. The test
        // treats that index as lying past the region list.
        prefs.edit().putString("default_region", "3").commit();
        AppHost.menu(home, 3);
        ConfigAct config = Robolectric.buildActivity(ConfigAct.class, AppHost.nextStarted()).setup().get();
        // Opening the screen has rewritten the stored index to "0", and the first entry is shown.
        assertEquals("0", prefs.getString("default_region", ""));
        assertEquals("東京", config.regionPref.getEntry());
    }

    @Test
    public void secondTabOpensConfig2WhichCopiesSupportInfo() throws Exception {
        StoreAct2 home = AppHost.home();
        // Switching home to its second tab changes which activity drawer index 3 starts.
        home.findViewById(R.id.tab_btn_2).performClick();
        AppHost.menu(home, 3);
        Intent next = AppHost.nextStarted();
        assertEquals(ConfigAct2.class.getName(), next.getComponent().getClassName());
        ConfigAct2 config = Robolectric.buildActivity(ConfigAct2.class, next).setup().get();
        config.getListView().findViewById(R.id.web).performClick();
        ClipboardManager cm = (ClipboardManager) config.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = cm.getPrimaryClip().getItemAt(0).getText().toString();
        // The clip text is passed as the assertion message, so a failure prints what was actually
        // copied.
        assertTrue(copied, copied.startsWith("アプリ名") && copied.contains("端末モデル名"));
        assertEquals("クリップボードに問い合わせ情報をコピーしました。", ShadowToast.getTextOfLatestToast());
    }
}
