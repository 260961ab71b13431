/*
 * Robolectric tests of the terms-of-use step in TopAct's startup, run against a local test server
 * that counts requests per endpoint and reports the versions it recorded. Each test starts TopAct,
 * then either drives the terms dialog or seeds the "agreement" preferences. It then checks which
 * activity startup opens, what the preferences hold and how often the "agree_text" and "agree"
 * endpoints were called. The notification permission is granted before every test.
 */
package app.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
import selronix.jp.papers.top.TopAct;
import stubs.server.ContentServer;

/** The terms of use at first start, and the agreed version reported to the server. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        // A server is started before every test and stopped after it, and the counts checked below
        // are read from the instance kept here.
        server = AppHost.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    private static SharedPreferences agreement() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("agreement", 0);
    }

    /** The version the stand-in recorded for this device (its unique key), or "". */
    private String agreedOnServer() throws Exception {
        // The stats JSON maps each device's unique key, read from the "security" preferences, to
        // its agreed version under "agreed". optString gives "" when this device has no entry.
        try (InputStream in = new URL(server.baseUrl() + "/stub/stats").openStream()) {
            String key = RuntimeEnvironment.getApplication().getSharedPreferences("security", 0).getString("unique_key", "");
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("agreed").optString(key);
        }
    }

    private static TopAct startAndWaitForTerms() throws Exception {
        TopAct top = Robolectric.buildActivity(TopAct.class).setup().get();
        // The test fails at once if runUntil reports that the terms dialog never appeared.
        assertTrue("no terms dialog", AppHost.runUntil(() -> AppHost.dialog(top) != null));
        return top;
    }

    @Test
    public void agreedVersionIsSentOnceAndNotAskedOnNextStart() throws Exception {
        TopAct top = startAndWaitForTerms();
        String shown = AppHost.texts(AppHost.dialog(top).getWindow().getDecorView());
        // The dialog text must contain the heading, an article and the decline label, which shows
        // that the terms text was placed in the dialog.
        assertTrue(shown, shown.contains("利用規約") && shown.contains("第1条") && shown.contains("同意しない"));
        // btn_plus is the agree button. StoreAct2 opens right away while the agreement is sent in
        // the background, so the test waits for has_sent instead of reading it at once.
        AppHost.dialog(top).findViewById(R.id.btn_plus).performClick();
        assertEquals(StoreAct2.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertTrue("agreement not sent", AppHost.runUntil(() -> agreement().getBoolean("has_sent", false)));
        // Version 2 is the one this server offers, and both the local preference and the server's
        // record must show it.
        assertEquals("2", agreement().getString("agreement_version", ""));
        assertEquals("2", agreedOnServer());

        // next start: no terms, nothing sent again
        TopAct again = Robolectric.buildActivity(TopAct.class).setup().get();
        Intent next = AppHost.nextStarted();
        assertEquals(StoreAct2.class.getName(), next.getComponent().getClassName());
        assertNull("terms asked again", AppHost.dialog(again));
        // A count of one for each endpoint, across both starts, shows that the second start
        // neither fetched the terms nor sent the agreement again.
        assertEquals(1, server.count("agree_text"));
        assertEquals(1, server.count("agree"));
    }

    @Test
    public void decliningFinishesTheAppWithoutSavingOrSending() throws Exception {
        TopAct top = startAndWaitForTerms();
        // btn_minus declines the terms, after which the activity must finish.
        AppHost.dialog(top).findViewById(R.id.btn_minus).performClick();
        assertTrue("the app stays open", AppHost.runUntil(top::isFinishing));
        // The pause and the looper idle let any late work posted to the main thread run, so that
        // an activity started after finishing would still be caught below.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Declining stores no agreement and makes no "agree" request.
        assertFalse(agreement().getBoolean("has_agreed", false));
        assertEquals(0, server.count("agree"));
    }

    @Test
    public void olderAgreedVersionAsksAgainAndUnsentAgreementIsSentWithoutAsking() throws Exception {
        // agreed to version 1: the server's version 2 is newer, so the terms are shown again
        agreement().edit().putBoolean("has_agreed", true).putString("agreement_version", "1").putBoolean("has_sent", true).commit();
        startAndWaitForTerms();
        // The terms were fetched once, because the stored version 1 is older than the server's.
        assertEquals(1, server.count("agree_text"));

        // agreed to version 2 but the send failed last time: sent now, terms not shown
        agreement().edit().putString("agreement_version", "2").putBoolean("has_sent", false).commit();
        TopAct top = Robolectric.buildActivity(TopAct.class).setup().get();
        // With version 2 already agreed, startup goes straight to StoreAct2 with no dialog.
        assertEquals(StoreAct2.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertTrue("agreement not sent", AppHost.runUntil(() -> agreement().getBoolean("has_sent", false)));
        assertEquals("2", agreedOnServer());
        // The count is still one: this start sent the pending agreement without fetching the terms
        // again.
        assertEquals(1, server.count("agree_text"));
    }
}
