/*
 * Drives the scrap upload screen under Robolectric with native graphics, so the PNG clippings that
 * ScrapSteps writes can be encoded. Each test gets a fresh ContentServer, started before it and
 * stopped after it. confirmUpload walks from the home drawer through saving two scraps, the start
 * prompt and login, up to the confirmation that shows [アップロード]. The tests then tap the same
 * right-hand button to start the upload. Outcomes are checked through the texts on screen, the
 * server's per-endpoint request counts and, in one case, the server's own stats JSON.
 */
package selronix.jp.papers.scrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.database.AppDatabaseHelper;
import app.legacy.LoggingUtils;
import app.scrap.ScrapData;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.R;
import stubs.server.ContentServer;

/** The saved scraps uploaded to the stand-in from the home drawer, after logging in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadScrapTest {
    /**
     * Set afresh for each test in startServer; tests read its request counts, and one stops it
     * partway through.
     */
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    /**
     * Returns AppHost.runUntil's answer for whether the screen's joined text contains the given
     * text, so work that the screen posts has a chance to show up first.
     */
    private static boolean shows(UploadScrapAct upload, String text) throws Exception {
        return AppHost.runUntil(() -> AppHost.texts(upload).contains(text));
    }

    /** From home to the upload confirmation with the size, logged in as reader01. */
    private UploadScrapAct confirmUpload() throws Exception {
        // The drawer intent is captured first, then two scraps are saved, and only then is the
        // activity built from that intent, so its setup already sees both scraps.
        Intent next = ScrapSteps.drawer(AppHost.home(), 41);
        ScrapSteps.saveScraps(new String[]{"首相が会見", "会見の本文", "MTE", "20240101"},
                new String[]{"天気は晴れ", "晴れの本文", "R02", "20240102"});
        UploadScrapAct upload = Robolectric.buildActivity(UploadScrapAct.class, next).setup().get();
        assertTrue(shows(upload, "開始する"));
        // The right-hand button is the one tapped at every step of this screen: here it answers
        // the start prompt, and later it answers the confirmation.
        upload.findViewById(R.id.btyes_right_frame).performClick();
        AppHost.login(upload, "reader01", "pass0001");
        // The screen text is passed as the message, so a failed login shows what was on screen
        // instead of the confirmation.
        assertTrue(AppHost.texts(upload), shows(upload, "[アップロード]"));
        return upload;
    }

    @Test
    public void homeDrawerUploadsEveryScrapAfterLogin() throws Exception {
        UploadScrapAct upload = confirmUpload();
        // The size must start with a non-zero digit, so an amount of 0.x KB, or none, fails; (?s)
        // lets .* span the line breaks between the joined texts.
        assertTrue(AppHost.texts(upload), AppHost.texts(upload).matches("(?s).*データ量：約[1-9][0-9.]*\\[KB\\].*"));
        upload.findViewById(R.id.btyes_right_frame).performClick();
        assertTrue(AppHost.texts(upload), shows(upload, "スクラップ帳データの一時保存が完了しました。"));
        // The server gets one upload_scrap request per saved scrap: two scraps, two requests.
        assertEquals(2, server.count("upload_scrap"));
        // Reads the server's stats JSON and checks that scraps.U100001 records both scraps, so the
        // scraps were stored and not only requested.
        try (InputStream in = new URL(server.baseUrl() + "/stub/stats").openStream()) {
            assertEquals(2, new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("scraps").getInt("U100001"));
        }
    }

    @Test
    public void serverGoneMidwayInterruptsWithErrorCode() throws Exception {
        UploadScrapAct upload = confirmUpload();
        // Stopping the server after confirming but before the tap makes the first request fail;
        // the screen must then report the interruption and show code -1001.
        server.stop();
        upload.findViewById(R.id.btyes_right_frame).performClick();
        assertTrue(AppHost.texts(upload), shows(upload, "アップロードが中断されました。"));
        assertTrue(AppHost.texts(upload), AppHost.texts(upload).contains("-1001"));
    }

    @Test
    public void withoutScrapsSaysNothingIsSaved() throws Exception {
        // Built with neither saved scraps nor the drawer intent, so the first tap on the right
        // button reports that nothing is saved.
        UploadScrapAct upload = Robolectric.buildActivity(UploadScrapAct.class).setup().get();
        upload.findViewById(R.id.btyes_right_frame).performClick();
        assertTrue(AppHost.texts(upload), shows(upload, "スクラップ帳に保存されているデータがありません。"));
    }

    // Login data gone by the time the upload starts ends as interrupted, with nothing sent.
    @Test
    public void loginDataGoneAtStartInterruptsWithoutSending() throws Exception {
        UploadScrapAct upload = confirmUpload();
        // Clears the stored login after the confirmation, so the upload starts without it; code
        // -1000 is expected, and the server must see zero upload_scrap requests.
        LoggingUtils.clearAuthData(upload);
        upload.findViewById(R.id.btyes_right_frame).performClick();
        assertTrue(AppHost.texts(upload), shows(upload, "アップロードが中断されました。"));
        assertTrue(AppHost.texts(upload), AppHost.texts(upload).contains("-1000"));
        assertEquals(0, server.count("upload_scrap"));
    }

    // A scrap deleted while its upload was interrupted is skipped when the upload resumes.
    @Test
    public void scrapDeletedBeforeResumeIsSkipped() throws Exception {
        UploadScrapAct upload = confirmUpload();
        // Kept so that the working URL can be put back before the upload resumes.
        String uploadUrl = upload.appComponent.settings.uploadScrapUrl;
        upload.appComponent.settings.uploadScrapUrl = "http://127.0.0.1:1/api/scrap_upload.jd";   // unreachable
        upload.findViewById(R.id.btyes_right_frame).performClick();
        assertTrue(AppHost.texts(upload), shows(upload, "アップロードが中断されました。"));
        // Opens the scrap database the way ScrapSteps does (kind 2) and deletes the first row that
        // getScrapList(3) returns, while that scrap still waits to be uploaded.
        AppDatabaseHelper helper = new AppDatabaseHelper(upload, 2);
        ScrapData deleted = (ScrapData) helper.getScrapList(3).get(0);
        assertTrue(helper.executeSql("delete from tbl_scrap_data where data_id = " + deleted.dataId));
        upload.appComponent.settings.uploadScrapUrl = uploadUrl;
        // The second tap resumes against the working URL; of the two scraps only the remaining one
        // is sent, so the count is 1.
        upload.findViewById(R.id.btyes_right_frame).performClick();
        assertTrue(AppHost.texts(upload), shows(upload, "一時保存が完了しました。"));
        assertEquals(1, server.count("upload_scrap"));
    }
}
