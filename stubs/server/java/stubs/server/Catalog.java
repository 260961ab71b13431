/*
 * Part of the stand-in content server (see ContentServer): the media, issues, pages, articles,
 * ads and accounts it holds (read from data/catalog.json), and the documents the app reads, built
 * from them with absolute URLs under the server's own base URL.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Catalog {
    // page coordinate space (level 2 = 4 x 4 tiles of 150 x 200)
    static final int PAGE_W = 600, PAGE_H = 800, TILE_W = 150, TILE_H = 200;

    final JSONObject data;
    final String base;
    // generated placeholder images by URL path ("/img/MTM/20240502/MTM0502P1_2_07.png" → PNG)
    final Map<String, byte[]> images = new ConcurrentHashMap<>();

    Catalog(Path file, String base) throws Exception {
        this.data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        this.base = base;
    }

    // ---- look-ups -----------------------------------------------------------------------

    JSONObject media(String code) throws JSONException {
        JSONArray all = data.getJSONArray("media");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("code").equals(code)) return all.getJSONObject(i);
        }
        return null;
    }

    /** Issues of a media, newest first (by date). */
    List<JSONObject> issues(JSONObject media) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = media.optJSONArray("issues");
        for (int i = 0; all != null && i < all.length(); i++) out.add(all.getJSONObject(i));
        out.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        return out;
    }

    JSONObject issue(String code, String date) throws JSONException {
        JSONObject m = media(code);
        if (m == null) return null;
        for (JSONObject is : issues(m)) if (is.getString("date").equals(date)) return is;
        return null;
    }

    JSONObject account(String name, String password) throws JSONException {
        JSONArray all = data.getJSONArray("accounts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.getString("account").equals(name) && a.getString("password").equals(password)) return a;
        }
        return null;
    }

    /** Every article of every issue: {media, issue, page, article}. */
    List<JSONObject[]> articles() throws JSONException {
        List<JSONObject[]> out = new ArrayList<>();
        JSONArray all = data.getJSONArray("media");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            for (JSONObject is : issues(m)) {
                JSONArray pages = is.getJSONArray("pages");
                for (int p = 0; p < pages.length(); p++) {
                    JSONArray arts = pages.getJSONObject(p).optJSONArray("articles");
                    for (int a = 0; arts != null && a < arts.length(); a++) {
                        out.add(new JSONObject[]{m, is, pages.getJSONObject(p), arts.getJSONObject(a)});
                    }
                }
            }
        }
        return out;
    }

    JSONObject[] article(String kid) throws JSONException {
        for (JSONObject[] a : articles()) if (a[3].getString("kid").equals(kid)) return a;
        return null;
    }

    /** A generated image by URL path; on a miss every document is built once (which makes them all). */
    byte[] image(String path) throws JSONException {
        byte[] png = images.get(path);
        if (png != null) return png;
        areaMap();
        JSONArray all = data.getJSONArray("media");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            for (JSONObject is : issues(m)) {
                thumbUrl(m, is);
                contentJson(m, is);
                newsFeed(m, is);
            }
        }
        return images.get(path);
    }

    // ---- URLs ---------------------------------------------------------------------------

    String issueDir(String code, String date) {
        return base + "/content/" + code + "/" + date + "/";
    }

    String contentUrl(JSONObject m, JSONObject is) throws JSONException {
        return issueDir(m.getString("code"), is.getString("date")) + "content." + ext(m);
    }

    String kijiUrl(JSONObject m, JSONObject is) throws JSONException {
        return issueDir(m.getString("code"), is.getString("date")) + "kiji." + ext(m);
    }

    private static String ext(JSONObject m) {
        return m.optString("format", "json").equals("jzd") ? "jzd" : "json";
    }

    String thumbUrl(JSONObject m, JSONObject is) throws JSONException {
        String path = "/thumb/" + m.getString("code") + "_" + is.getString("date") + ".png";
        images.computeIfAbsent(path, k -> Wire.png(120, 160, firstColour(is)));
        return base + path;
    }

    String clipUrl(JSONObject page, JSONObject art) throws JSONException {
        // ".abe": the app keeps scrap images under that extension (the import checks for it)
        String path = "/clip/" + art.getString("kid") + ".abe";
        JSONArray box = art.getJSONArray("box");
        int colour = Wire.colour(page.getString("color"));
        images.computeIfAbsent(path, k -> Wire.png(Math.max(1, box.optInt(2) / 4), Math.max(1, box.optInt(3) / 4), Wire.shade(colour, 0.8)));
        return base + path;
    }

    String photoUrl(JSONObject page, JSONObject art) throws JSONException {
        String path = "/clip/" + art.getString("kid") + "_photo.png";
        int colour = Wire.colour(page.getString("color"));
        images.computeIfAbsent(path, k -> Wire.png(160, 120, Wire.shade(colour, 0.6)));
        return base + path;
    }

    String adUrl(JSONObject ad) throws JSONException {
        String path = "/ad/" + ad.getString("aid") + ".png";
        int colour = Wire.colour(ad.getString("color"));
        images.computeIfAbsent(path, k -> Wire.png(ad.optInt("w", 600) / 2, ad.optInt("h", 150) / 2, colour));
        return base + path;
    }

    private static int firstColour(JSONObject is) {
        JSONArray pages = is.optJSONArray("pages");
        JSONObject p = pages == null ? null : pages.optJSONObject(0);
        return p == null ? 0xcccccc : Wire.colour(p.optString("color", "#cccccc"));
    }

    // ---- documents ----------------------------------------------------------------------

    /** One media-list item (E5/E6/E7 entry) for the given media and issue. */
    JSONObject item(JSONObject m, JSONObject is, JSONObject showAs) throws JSONException {
        JSONObject o = new JSONObject();
        String date = is.getString("date");
        String pay = m.optString("pay", "0");
        o.put("mediacd", showAs.getString("code"));
        o.put("medianame", showAs.getString("name"));
        o.put("mediaexplain", showAs.getString("name"));
        o.put("contentid", date);
        o.put("contentname", is.getString("name"));
        o.put("contentdate", date);
        o.put("starttime", slashDate(date) + " 00:00:00");
        o.put("endtime", "2099/12/31 23:59:59");
        o.put("contentver", is.getString("ver"));
        o.put("pay", pay);
        o.put("content_pay", pay);
        o.put("suggest", "0");
        o.put("new", "0");
        o.put("icontype", "0");
        o.put("backnumber", showAs.optString("backnumber", "0"));
        o.put("scrap", showAs.optString("scrap", "0"));
        o.put("contentimgurl", thumbUrl(m, is));
        o.put("contentjsonurl", contentUrl(m, is));
        o.put("sdcontentjsonurl", contentUrl(m, is));
        o.put("msg", "");
        o.put("printcopyright", "(C) Sample Shimbun");
        o.put("buyend", "");
        o.put("notbuymsg", "購読のお申し込みが必要です。");
        o.put("submedia", showAs.has("submedia") ? "1" : "0");
        return o;
    }

    /** E8: the issue's content JSON (ContentInfo). */
    JSONObject contentJson(JSONObject m, JSONObject is) throws JSONException {
        String code = m.getString("code"), date = is.getString("date");
        String imgBase = base + "/img/" + code + "/" + date + "/";
        JSONObject cdj = new JSONObject();
        cdj.put("ccd", "C" + code);
        cdj.put("cnm", m.getString("name"));
        cdj.put("mcd", code);
        cdj.put("mnm", m.getString("name"));
        cdj.put("cid", date);
        cdj.put("con", is.getString("name"));
        cdj.put("dt", date);
        cdj.put("sdt", slashDate(date) + " 00:00:00");
        cdj.put("edt", "2099/12/31 23:59:59");
        cdj.put("ver", is.getString("ver"));
        cdj.put("bnd", "0");
        cdj.put("burl", imgBase);
        cdj.put("rop", m.optString("pay", "0").equals("1") ? "1" : "2");
        cdj.put("cpr", "(C) Sample Shimbun");
        cdj.put("kju", kijiUrl(m, is));
        cdj.put("sinpg", m.optString("single", "1"));
        // one section page carrying the interstitial ad region
        JSONObject section = new JSONObject().put("pid", code + date + "S").put("kid", "S1").put("pty", "0")
                .put("adw", new JSONArray().put(region("WI", 0, 0, PAGE_W, PAGE_H))).put("img", new JSONArray());
        cdj.put("isj", new JSONArray().put(section));
        cdj.put("zej", new JSONArray());
        JSONArray pdj = new JSONArray();
        JSONArray pages = is.getJSONArray("pages");
        for (int p = 0; p < pages.length(); p++) pdj.put(page(pages.getJSONObject(p), p, imgBase, code + "/" + date));
        cdj.put("pdj", pdj);
        return new JSONObject().put("cdj", cdj);
    }

    private JSONObject page(JSONObject src, int index, String imgBase, String dir) throws JSONException {
        String pid = src.getString("pid");
        int colour = Wire.colour(src.getString("color"));
        JSONObject o = new JSONObject();
        o.put("pid", pid);
        o.put("kid", "M" + (index + 1));
        o.put("pty", "1");
        o.put("tle", src.optString("title"));
        o.put("pay", src.optString("pay", "0"));
        o.put("kkn", src.optString("kkn", "0"));
        JSONArray lnk = new JSONArray();
        JSONArray links = src.optJSONArray("links");
        for (int i = 0; links != null && i < links.length(); i++) {
            JSONObject l = links.getJSONObject(i);
            JSONArray box = l.getJSONArray("box");
            lnk.put(new JSONObject().put("lid", pid + "L" + (i + 1)).put("lty", l.getString("lty"))
                    .put("x", box.getString(0)).put("y", box.getString(1)).put("w", box.getString(2)).put("h", box.getString(3))
                    .put("pm", strings(l.getJSONArray("pm"), base))
                    .put("bri", new JSONObject().put("bty", "1").put("col", "#ff0000").put("sec", "2")));
        }
        o.put("lnk", lnk);
        JSONArray adw = new JSONArray();
        if (src.has("ad")) adw.put(region(src.getString("ad"), 0, PAGE_H - 150, PAGE_W, 150));
        o.put("adw", adw);
        JSONArray img = new JSONArray();
        img.put(level(0, 1, PAGE_W / 8, PAGE_H / 8, imgBase, dir, pid + "_0.png", colour));
        img.put(level(1, 1, PAGE_W / 2, PAGE_H / 2, imgBase, dir, pid + "_1.png", colour));
        JSONArray par = new JSONArray();
        // ContentInfo takes images[r*4+c] = par[c*4+r] and PageView draws images row by row, so
        // par lists the tiles column by column; each tile a shade darker, so a misplaced one shows
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) {
                String name = String.format(Locale.ROOT, "%s_2_%d%d.png", pid, r, c);
                par.put(part(imgBase, dir, name, TILE_W, TILE_H, Wire.shade(colour, 1.0 - 0.03 * (r * 4 + c))));
            }
        }
        img.put(new JSONObject().put("lv", "2").put("div", "16").put("w", "" + PAGE_W).put("h", "" + PAGE_H).put("par", par));
        o.put("img", img);
        return o;
    }

    private JSONObject level(int lv, int div, int w, int h, String imgBase, String dir, String name, int colour) throws JSONException {
        return new JSONObject().put("lv", "" + lv).put("div", "" + div).put("w", "" + w).put("h", "" + h)
                .put("par", new JSONArray().put(part(imgBase, dir, name, w, h, colour)));
    }

    private JSONObject part(String imgBase, String dir, String name, int w, int h, int colour) throws JSONException {
        byte[] png = images.computeIfAbsent("/img/" + dir + "/" + name, k -> Wire.png(w, h, colour));
        return new JSONObject().put("url", name).put("md5", Wire.md5(png)).put("w", "" + w).put("h", "" + h);
    }

    private static JSONObject region(String wid, int x, int y, int w, int h) throws JSONException {
        return new JSONObject().put("wid", wid).put("x", "" + x).put("y", "" + y).put("w", "" + w).put("h", "" + h);
    }

    /** E10: the issue's article index (NewsFeed). Related articles are those sharing a tag. */
    JSONObject newsFeed(JSONObject m, JSONObject is) throws JSONException {
        String code = m.getString("code"), date = is.getString("date");
        JSONObject ndt = new JSONObject().put("ccd", "C" + code).put("mcd", code).put("cid", date).put("dt", date).put("ver", is.getString("ver"));
        JSONArray pdt = new JSONArray();
        JSONArray pages = is.getJSONArray("pages");
        for (int p = 0; p < pages.length(); p++) {
            JSONObject page = pages.getJSONObject(p);
            JSONArray ngr = new JSONArray();
            JSONArray arts = page.optJSONArray("articles");
            for (int a = 0; arts != null && a < arts.length(); a++) {
                JSONObject art = arts.getJSONObject(a);
                JSONArray box = art.getJSONArray("box");
                JSONObject n = new JSONObject();
                n.put("kid", art.getString("kid"));
                n.put("nid", art.getString("kid"));
                n.put("payflg", art.optString("payflg", page.optString("pay", "0")));
                n.put("kiji_url", base + "/kiji/" + art.getString("kid") + ".html");
                n.put("htx", art.getString("htx"));
                n.put("ntx", art.getString("ntx"));
                n.put("obj", new JSONArray().put(new JSONObject().put("obk", "1").put("obt", "1").put("pos",
                        new JSONArray().put(new JSONObject().put("x", box.getString(0)).put("y", box.getString(1)).put("w", box.getString(2)).put("h", box.getString(3))))));
                n.put("ref", clipUrl(page, art));
                if (art.has("photo")) {
                    n.put("img", new JSONArray().put(new JSONObject().put("url", photoUrl(page, art)).put("cmt", art.getString("photo"))));
                }
                JSONArray tags = art.optJSONArray("tags");
                n.put("tags", tags == null ? new JSONArray() : tags);
                n.put("related_articles", related(pages, art));
                ngr.put(n);
            }
            pdt.put(new JSONObject().put("pid", page.getString("pid")).put("ngr", ngr));
        }
        ndt.put("pdt", pdt);
        return new JSONObject().put("ndt", ndt);
    }

    private JSONArray related(JSONArray pages, JSONObject art) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray tags = art.optJSONArray("tags");
        for (int p = 0; tags != null && p < pages.length(); p++) {
            JSONArray arts = pages.getJSONObject(p).optJSONArray("articles");
            for (int a = 0; arts != null && a < arts.length(); a++) {
                JSONObject other = arts.getJSONObject(a);
                if (other == art || !shareTag(tags, other.optJSONArray("tags"))) continue;
                out.put(new JSONObject().put("title", other.getString("htx")).put("kid", other.getString("kid"))
                        .put("pageID", pages.getJSONObject(p).getString("pid")).put("page", p + 1));
            }
        }
        return out;
    }

    private static boolean shareTag(JSONArray a, JSONArray b) throws JSONException {
        for (int i = 0; b != null && i < a.length(); i++) {
            for (int j = 0; j < b.length(); j++) if (a.getString(i).equals(b.getString(j))) return true;
        }
        return false;
    }

    /** E11: the ad area map (AreaMapResponse): every ad, and one wall per ad region. */
    JSONObject areaMap() throws JSONException {
        JSONArray adj = new JSONArray(), wal = new JSONArray();
        JSONArray ads = data.getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            JSONObject a = new JSONObject().put("aid", ad.getString("aid")).put("cid", ad.getString("aid") + "C").put("edi", "1")
                    .put("sdt", "20240101000000").put("edt", "20991231235959").put("aty", "1")
                    .put("int", ad.optString("int", "0")).put("vs", ad.optString("vs", "0")).put("url", adUrl(ad));
            if (ad.has("link")) {
                a.put("lnk", new JSONArray().put(new JSONObject().put("lid", ad.getString("aid") + "L1").put("lty", "2")
                        .put("x", "0").put("y", "0").put("w", "" + ad.optInt("w", 600) / 2).put("h", "" + ad.optInt("h", 150) / 2)
                        .put("pm", new JSONArray().put(ad.getString("link")))
                        .put("bri", new JSONObject().put("bty", "1").put("col", ad.optString("col", "#ff0000")).put("sec", "0"))));
            }
            adj.put(a);
            wal.put(new JSONObject().put("wid", new JSONArray().put(ad.getString("wall"))).put("aid", new JSONArray().put(ad.getString("aid"))));
        }
        return new JSONObject().put("adj", adj).put("wal", wal);
    }

    private static JSONArray strings(JSONArray in) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < in.length(); i++) out.put(in.getString(i));
        return out;
    }

    /** Parameters of a page link; a server path ("/media/...") is made a URL of this server. */
    private static JSONArray strings(JSONArray in, String base) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < in.length(); i++) out.put(in.getString(i).startsWith("/") ? base + in.getString(i) : in.getString(i));
        return out;
    }

    static String slashDate(String yyyymmdd) {
        return yyyymmdd.substring(0, 4) + "/" + yyyymmdd.substring(4, 6) + "/" + yyyymmdd.substring(6, 8);
    }
}
