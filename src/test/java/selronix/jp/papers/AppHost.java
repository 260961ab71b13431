package selronix.jp.papers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.gallelor.MenuEntry;
import jp.renrerel.viewer.viewer.base.CustamApplication;
import selronix.jp.papers.home.StoreAct2;
import selronix.jp.papers.top.TopAct;
import stubs.server.ContentServer;

/**
 * Test helper doing the host's part for the app under Robolectric: the stand-in content service
 * behind the settings URL, the manifest's content providers created as Android does at process
 * start, and the main looper run while the app's worker threads finish.
 */
public final class AppHost {
    private AppHost() {
    }

    /** Starts the stand-in and points the app's settings URL at it. */
    public static ContentServer startServer() throws Exception {
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class);
        return startServer(0, ContentServer.defaultDataDir());
    }

    private static ContentServer startServer(int port, Path dataDir) throws Exception {
        ContentServer server = ContentServer.start(port, dataDir, () -> {
            CustamApplication app = (CustamApplication) RuntimeEnvironment.getApplication();
            return app.appComponent == null ? null : app.appComponent.cipherKey;
        });
        System.setProperty("setting_url", server.settingUrl());
        return server;
    }

    /** The stand-in's data (its catalog.json), to change and hand to {@link #restartServer}. */
    public static JSONObject catalog() throws Exception {
        Path file = ContentServer.defaultDataDir().resolve("catalog.json");
        return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /** Stops the stand-in and starts it again on the same port, serving the given data. */
    public static ContentServer restartServer(ContentServer server, JSONObject catalog) throws Exception {
        server.stop();
        Path dataDir = Files.createTempDirectory("catalog");
        Files.write(dataDir.resolve("catalog.json"), catalog.toString().getBytes(StandardCharsets.UTF_8));
        return startServer(URI.create(server.baseUrl()).getPort(), dataDir);
    }

    public static void stopServer(ContentServer server) {
        server.stop();
        System.clearProperty("setting_url");
    }

    /** Runs the main looper until the condition holds (or about 20 s pass); gives the condition. */
    public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** The next activity the app started, waiting for it. */
    public static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The dialog the activity shows now (its dialog fragment's, else the latest one), or null. */
    public static Dialog dialog(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return ((DialogFragment) f).getDialog();
            }
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() ? latest : null;
    }

    /** Every visible text under the view, in layout order, each in brackets. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Starts TopAct, agrees to the terms and gives the home screen once its media are shown. */
    public static StoreAct2 home() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        TopAct top = Robolectric.buildActivity(TopAct.class).setup().get();
        assertTrue("no terms dialog", AppHost.runUntil(() -> AppHost.dialog(top) != null));
        AppHost.dialog(top).findViewById(R.id.btn_plus).performClick();
        Intent next = AppHost.nextStarted();
        StoreAct2 home = Robolectric.buildActivity(StoreAct2.class, next).setup().get();
        assertTrue(AppHost.texts(home), AppHost.runUntil(() -> AppHost.texts(home).contains("サンプル新聞 朝刊")));
        return home;
    }

    /** Taps the home drawer's entry with the menu id, as the user does; gives the entry's label. */
    public static String menu(StoreAct2 home, int menuId) {
        for (int p = 0; p < home.menuView.getCount(); p++) {
            Object item = home.menuView.getItemAtPosition(p);
            if (item instanceof MenuEntry && ((MenuEntry) item).menuId == menuId) {
                home.menuView.performItemClick(null, p, p);
                return ((MenuEntry) item).label;
            }
        }
        throw new AssertionError("no drawer entry " + menuId);
    }

    /** Waits for the login dialog on the activity, types the id and password and presses OK. */
    public static void login(FragmentActivity activity, String id, String password) throws Exception {
        assertTrue("no login dialog", AppHost.runUntil(() -> AppHost.dialog(activity) != null
                && AppHost.dialog(activity).findViewById(R.id.login_id) != null));
        Dialog dialog = AppHost.dialog(activity);
        ((EditText) dialog.findViewById(R.id.login_id)).setText(id);
        ((EditText) dialog.findViewById(R.id.login_password)).setText(password);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> !dialog.isShowing());
    }
}
