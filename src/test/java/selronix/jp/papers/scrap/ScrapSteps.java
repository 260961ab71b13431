package selronix.jp.papers.scrap;


import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import app.database.AppDatabaseHelper;
import app.download.ScrapHelper;
import app.util.CommonUtils;
import selronix.jp.papers.AppHost;
import selronix.jp.papers.home.StoreAct2;

/** Steps the scrap job tests share: reaching home as a user does, its drawer, saved scraps. */
final class ScrapSteps {
    private ScrapSteps() {
    }

    /** Taps the home drawer's entry with this menu id; gives the screen it starts. */
    static Intent drawer(StoreAct2 home, int menuId) throws Exception {
        AppHost.menu(home, menuId);
        return AppHost.nextStarted();
    }

    /**
     * Saves scraps through the app's own import (ScrapHelper.importScrapJson, then the status swap
     * the restore makes), each with a PNG image where the viewer keeps clippings (rootPath
     * scrap_data/). Each scrap is
     * {title, text, media code, publish date}.
     */
    static void saveScraps(String[]... scraps) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        JSONArray list = new JSONArray();
        ArrayList<String> images = new ArrayList<>();
        for (int i = 0; i < scraps.length; i++) {
            String[] s = scraps[i];
            list.put(new JSONObject().put("media_code", s[2]).put("media_name", s[2] + "新聞").put("content_date", s[3])
                    .put("content_name", "朝刊").put("menid", "1").put("men_name", "1面").put("scrap_datetime", String.valueOf(1700000000 + i * 60))
                    .put("scrap_text", s[1]).put("scrap_title", s[0]).put("scrap_id", String.valueOf(i)).put("news_group_id", "G" + i));
            File image = new File(CommonUtils.getStoragePath(ctx, false) + "selronix_jp_papers/scrap_data/", "clip" + System.nanoTime() + ".abe");
            image.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(40 * i, 120, 200));
            try (FileOutputStream out = new FileOutputStream(image)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            images.add(image.getPath());
        }
        File json = new File(ctx.getCacheDir(), "scraps.json");
        try (FileOutputStream out = new FileOutputStream(json)) {
            out.write(new JSONObject().put("scrap_data", list).toString().getBytes("UTF-8"));
        }
        ScrapHelper.importScrapJson(ctx, json.getPath(), images);
        AppDatabaseHelper db = new AppDatabaseHelper(ctx, 2);
        db.updateScrapStatus(1, 0);
        db.close();
    }
}
