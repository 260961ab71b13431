package selronix.jp.papers.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selronix.jp.papers.AppHost;
import selronix.jp.papers.R;
import selronix.jp.papers.home.StoreAct2;
import stubs.server.ContentServer;

/** J1: the app starts from its launcher against the stand-in content service. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    @Test
    public void startupAgreesToTermsAndReachesHomeWithServedMedia() throws Exception {
        TopAct top = Robolectric.buildActivity(TopAct.class).setup().get();
        assertTrue("no terms dialog", AppHost.runUntil(() -> AppHost.dialog(top) != null));
        AppHost.dialog(top).findViewById(R.id.btn_plus).performClick();

        Intent next = AppHost.nextStarted();
        assertNotNull("startup never opened the next screen", next);
        assertEquals(StoreAct2.class.getName(), next.getComponent().getClassName());

        StoreAct2 home = Robolectric.buildActivity(StoreAct2.class, next).setup().get();
        assertTrue(AppHost.texts(home), AppHost.runUntil(() -> AppHost.texts(home).contains("サンプル新聞 朝刊")));
        assertTrue(AppHost.texts(home).contains("サンプル新聞 夕刊"));
    }

    @Test
    public void firstStartWithoutNetworkShowsErrorAndFinishes() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        TopAct top = Robolectric.buildActivity(TopAct.class).setup().get();
        assertTrue("no error dialog", AppHost.runUntil(() -> AppHost.dialog(top) != null));
        AlertDialog dialog = (AlertDialog) AppHost.dialog(top);
        String shown = AppHost.texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("通信エラー"));
        assertEquals(0, server.count("setting"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(top::isFinishing);
        assertTrue("the app stays open", top.isFinishing());
    }
}
