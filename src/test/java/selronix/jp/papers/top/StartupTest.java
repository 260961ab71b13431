/*
 * Drives the launcher activity TopAct under Robolectric against a content server that is started
 * before each test and stopped after it. It checks four start-up paths. The first accepts the
 * terms dialog and reaches the home screen with the served media. The second serves an update
 * message of type "1", whose buttons either end the app or open the market. The third serves
 * another type that can be put off, after which the terms dialog follows. The fourth starts with
 * no network, shows an error and finishes without contacting the server. Each test builds TopAct,
 * waits for a dialog with AppHost.runUntil, clicks a button and reads the activity it started from
 * AppHost.nextStarted.
 */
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

import org.json.JSONObject;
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

/** The app starts from its launcher against the stand-in content service. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
        // The permission is granted before each test, so TopAct finds POST_NOTIFICATIONS already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    @Test
    public void startupAgreesToTermsAndReachesHomeWithServedMedia() throws Exception {
        TopAct top = Robolectric.buildActivity(TopAct.class).setup().get();
        // The dialog is waited for rather than read right after setup; the assertion fails with
        // this message if runUntil gives false.
        assertTrue("no terms dialog", AppHost.runUntil(() -> AppHost.dialog(top) != null));
        // Clicking btn_plus on the terms dialog is what lets start-up go on to the next screen.
        AppHost.dialog(top).findViewById(R.id.btn_plus).performClick();

        Intent next = AppHost.nextStarted();
        assertNotNull("startup never opened the next screen", next);
        assertEquals(StoreAct2.class.getName(), next.getComponent().getClassName());

        // The started intent is not launched by Robolectric on its own, so the home activity is
        // built from it here and keeps whatever TopAct put into it.
        StoreAct2 home = Robolectric.buildActivity(StoreAct2.class, next).setup().get();
        // All of home's text is passed as the assertion message, so a failure shows what the
        // screen did show.
        assertTrue(AppHost.texts(home), AppHost.runUntil(() -> AppHost.texts(home).contains("サンプル新聞 朝刊")));
        assertTrue(AppHost.texts(home).contains("サンプル新聞 夕刊"));
    }

    @Test
    public void updateMessageOfType1OffersTheMarketOrEndsTheApp() throws Exception {
        // The restarted server serves a catalog whose appmsg has type "1".
        server = AppHost.restartServer(server, withUpdateMessage("1"));
        TopAct ended = Robolectric.buildActivity(TopAct.class).setup().get();
        AlertDialog prompt = updatePrompt(ended);
        assertEquals("アプリ終了", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // For type "1" the positive button is the end-the-app choice, so the activity has to reach
        // isFinishing.
        assertTrue("the app stays open", AppHost.runUntil(ended::isFinishing));

        // A second TopAct is built against the same server because the first one has finished; it
        // receives the same prompt and exercises the negative button.
        TopAct toMarket = Robolectric.buildActivity(TopAct.class).setup().get();
        prompt = updatePrompt(toMarket);
        assertEquals("マーケットへ", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent market = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The view intent's data must be the appmsgurl the catalog served.
        assertEquals(MARKET, market.getDataString());
        // Going to the market also finishes TopAct.
        assertTrue(toMarket.isFinishing());
    }

    @Test
    public void updateMessageOfAnotherTypeCanBePutOff() throws Exception {
        // Any type other than "1" is exercised here with "2".
        server = AppHost.restartServer(server, withUpdateMessage("2"));
        TopAct top = Robolectric.buildActivity(TopAct.class).setup().get();
        AlertDialog prompt = updatePrompt(top);
        assertEquals("後で", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The terms dialog is a different object from the dismissed prompt; the identity check
        // stops the wait from passing on the prompt itself.
        assertTrue("no terms dialog", AppHost.runUntil(() -> AppHost.dialog(top) != null && AppHost.dialog(top) != prompt));
        AppHost.dialog(top).findViewById(R.id.btn_plus).performClick();
        assertEquals(StoreAct2.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    /**
     * Served as appmsgurl and also expected as the data of the market view intent.
     */
    private static final String MARKET = "market://details?id=selronix.jp.papers";

    /**
     * Adds an appmsg object to AppHost.catalog: type decides the prompt's buttons, text is shown
     * in the prompt body, and url is where the market button leads.
     */
    private static JSONObject withUpdateMessage(String type) throws Exception {
        return AppHost.catalog().put("appmsg", new JSONObject().put("appmsgtype", type)
                .put("appmsgtext", "新しいバージョンがあります。").put("appmsgurl", MARKET));
    }

    /**
     * Waits for TopAct's first dialog, checks that it carries both the update title and the served
     * message, and returns it cast so that its buttons can be reached.
     */
    private static AlertDialog updatePrompt(TopAct top) throws Exception {
        assertTrue("no update prompt", AppHost.runUntil(() -> AppHost.dialog(top) != null));
        AlertDialog prompt = (AlertDialog) AppHost.dialog(top);
        // The text is collected from the dialog's whole decor view, so the title and the message
        // are checked in a single string.
        String shown = AppHost.texts(prompt.getWindow().getDecorView());
        assertTrue(shown, shown.contains("アップデートのお知らせ") && shown.contains("新しいバージョンがあります。"));
        return prompt;
    }

    @Test
    public void firstStartWithoutNetworkShowsErrorAndFinishes() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the app sees no connection on its first start.
        shadowOf(cm).setActiveNetworkInfo(null);
        TopAct top = Robolectric.buildActivity(TopAct.class).setup().get();
        assertTrue("no error dialog", AppHost.runUntil(() -> AppHost.dialog(top) != null));
        AlertDialog dialog = (AlertDialog) AppHost.dialog(top);
        String shown = AppHost.texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("通信エラー"));
        // No "setting" request reached the server, so the offline start stopped before asking it
        // anything.
        assertEquals(0, server.count("setting"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result of runUntil is ignored here; the next assertion supplies the failure message.
        AppHost.runUntil(top::isFinishing);
        assertTrue("the app stays open", top.isFinishing());
    }
}
