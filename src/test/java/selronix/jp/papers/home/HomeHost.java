package selronix.jp.papers.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.gallelor.MenuEntry;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.R;
import selronix.jp.papers.top.TopAct;

/** Test helper for the home jobs: the launcher's start up to home, and the login dialog. */
public final class HomeHost {
    private HomeHost() {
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
