package selronix.jp.papers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.renrerel.viewer.viewer.base.CustamApplication;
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
        ContentServer server = ContentServer.start(0, () -> {
            CustamApplication app = (CustamApplication) RuntimeEnvironment.getApplication();
            return app.appComponent == null ? null : app.appComponent.cipherKey;
        });
        System.setProperty("setting_url", server.settingUrl());
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class);
        return server;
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
}
