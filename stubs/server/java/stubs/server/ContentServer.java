/*
 * Stand-in for the newspaper reader's content service (issue #10): NOT the real service, but a
 * small working replacement written from the app's own callers and parsers (AppSettings,
 * app.contents.*, ApiRequest, ScrapHelper, ScrapUploadTask, LoggingUtils.uploadLogs), for the tests
 * and for local runs. It listens on 127.0.0.1 only and answers from the data it holds
 * (data/catalog.json: media, issues, pages, articles, hotspots, ads, accounts) and from what it is
 * sent: it serves Setting.jd and the start API with URLs back at itself, the media index, issue
 * content and generated placeholder page images, accepts logins, keeps sessions, stores uploaded
 * scraps and serves them back, searches its article texts, and counts the logs it receives.
 *
 * DES bodies are made and read with the app's own app.util.CommonUtils functions (see Wire); the
 * key comes from the app's encoded constant, read per request through the Supplier the caller
 * hands in (under Robolectric: () -> ((CustamApplication) app).appComponent.cipherKey).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContentServer {
    static final long SESSION_MS = 24L * 60 * 60 * 1000;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Wire wire;
    private final Catalog catalog;
    private final String base;

    // state built from what the app sends
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();      // authtoken → session
    private final Map<String, String> agreed = new ConcurrentHashMap<>();         // devid → agreed version
    private final Map<String, ScrapGroup> scraps = new ConcurrentHashMap<>();     // userid → last upload group
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();        // endpoint → requests
    private final Map<String, Integer> logRows = new ConcurrentHashMap<>();       // log table → rows received

    private static final class Session {
        JSONObject account;
        String token;
        long expires;
    }

    private static final class ScrapGroup {
        String groupcd;
        String totalfiles;
        long uploadtime;
        final TreeMap<Integer, byte[]> files = new TreeMap<>();
    }

    private ContentServer(int port, Path dataDir, Supplier<String> encodedKey) throws Exception {
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.base = "http://127.0.0.1:" + http.getAddress().getPort();
        this.wire = new Wire(encodedKey);
        this.catalog = new Catalog(dataDir.resolve("catalog.json"), base);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-content-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the data in dataDir. */
    public static ContentServer start(int port, Path dataDir, Supplier<String> encodedKey) throws Exception {
        ContentServer server = new ContentServer(port, dataDir, encodedKey);
        server.http.start();
        return server;
    }

    public static ContentServer start(int port, Supplier<String> encodedKey) throws Exception {
        return start(port, defaultDataDir(), encodedKey);
    }

    /** -Dstubs.server.data=DIR, else stubs/server/data found from the working directory upwards. */
    public static Path defaultDataDir() {
        String prop = System.getProperty("stubs.server.data");
        if (prop != null) return Paths.get(prop);
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path candidate = dir.resolve("stubs/server/data");
            if (Files.exists(candidate.resolve("catalog.json"))) return candidate;
        }
        throw new IllegalStateException("stubs/server/data not found; set -Dstubs.server.data");
    }

    public String baseUrl() {
        return base;
    }

    /** The URL the app starts from (AppComponent.settingUrl). */
    public String settingUrl() {
        return base + "/epaper/Setting.jd";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Requests received by an endpoint name ("setting", "start", "auth", "log", "upload_scrap", ...) or an image's path. */
    public int count(String endpoint) {
        return counts.getOrDefault(endpoint, 0);
    }

    /** Log rows received for a table (tbl_page_data, tbl_app_action_data, ...). */
    public int logRows(String table) {
        return logRows.getOrDefault(table, 0);
    }

    // ---- dispatch -----------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/epaper/Setting.jd")) enc(ex, "setting", body, p -> settings());
            else if (path.equals("/api/start.jd")) enc(ex, "start", body, p -> start());
            else if (path.equals("/api/agree_text.jd")) enc(ex, "agree_text", body, p -> envelope("1")
                    .put("latestagreever", agreement().getString("version")).put("agreetext", agreement().getString("text")));
            else if (path.equals("/api/agree.jd")) enc(ex, "agree", body, p -> {
                agreed.put(p.getOrDefault("devid", ""), p.getOrDefault("agreedver", ""));
                return envelope("1");
            });
            else if (path.equals("/api/media.jd")) enc(ex, "media", body, p -> mediaIndex());
            else if (path.equals("/api/sub_media.jd")) enc(ex, "sub_media", body, p -> subMediaList(p.get("mediacd")));
            else if (path.equals("/api/backnumber.jd")) enc(ex, "backnumber", body, p -> backnumbers(p.get("mediacd")));
            else if (path.equals("/api/content_dl.jd")) enc(ex, "content_dl", body, p -> {
                counts.merge("content_dl:" + p.get("mediacd") + "/" + p.get("contentdate"), 1, Integer::sum);
                return envelope("1");
            });
            else if (path.equals("/api/auth.jd")) enc(ex, "auth", body, this::auth);
            else if (path.equals("/api/logout.jd")) enc(ex, "logout", body, p -> {
                Session s = session(p);
                if (s != null) sessions.remove(s.token);
                return envelope("1");
            });
            else if (path.equals("/api/attribute.jd")) enc(ex, "attribute", body, this::attributes);
            else if (path.equals("/api/viewable_medias.jd")) enc(ex, "viewable_medias", body, this::viewableMedias);
            else if (path.startsWith("/log/")) log(ex, path.substring(5).replace(".jd", ""), body);
            else if (path.equals("/api/ad.jd")) plain(ex, "ad", catalog.areaMap());
            else if (path.equals("/api/scrap_list.jd")) plain(ex, "download_scrap", scrapList(Wire.parseForm(new String(body, StandardCharsets.UTF_8))));
            else if (path.equals("/api/scrap_upload.jd")) plain(ex, "upload_scrap", scrapUpload(ex, body));
            else if (path.startsWith("/content/")) content(ex, path);
            else if (path.startsWith("/img/") || path.startsWith("/thumb/") || path.startsWith("/clip/") || path.startsWith("/ad/")) {
                counts.merge(path, 1, Integer::sum);
                byte[] png = catalog.image(path);
                send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
            } else if (path.startsWith("/media/")) send(ex, 200, "audio/mpeg", silence(path));
            else if (path.startsWith("/scrap/")) scrapFile(ex, path);
            else if (path.startsWith("/kiji/")) html(ex, articlePage(path.substring(6).replace(".html", "")));
            else if (path.startsWith("/search")) html(ex, searchPage(query(ex).getOrDefault("q", "")));
            else if (path.startsWith("/html/")) html(ex, page("ご案内", "<p>購読のお申し込みについてのご案内（テスト用）。</p>"));
            else if (path.equals("/stub/stats")) plain(ex, "stats", stats());
            else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (IllegalStateException e) {
            send(ex, 503, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private interface Api {
        JSONObject answer(Map<String, String> params) throws Exception;
    }

    /** ENC-POST in, DES-JSON out. */
    private void enc(HttpExchange ex, String name, byte[] body, Api api) throws Exception {
        counts.merge(name, 1, Integer::sum);
        Map<String, String> params = wire.decryptForm(body);
        send(ex, 200, "application/octet-stream", wire.encrypt(Wire.ascii(api.answer(params).toString())));
    }

    private void plain(HttpExchange ex, String name, JSONObject json) throws IOException {
        counts.merge(name, 1, Integer::sum);
        send(ex, 200, "application/json; charset=utf-8", Wire.ascii(json.toString()).getBytes(StandardCharsets.US_ASCII));
    }

    private void html(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        String q = ex.getRequestURI().getRawQuery();
        return Wire.parseForm(q == null ? "" : q);
    }

    // ---- documents ----------------------------------------------------------------------

    private JSONObject envelope(String status) throws JSONException {
        return new JSONObject().put("servertime", String.valueOf(System.currentTimeMillis()))
                .put("resultstatus", status).put("reqtoken", String.valueOf(System.currentTimeMillis()));
    }

    private JSONObject agreement() throws JSONException {
        return catalog.data.getJSONObject("agreement");
    }

    /** E1: Setting.jd (AppSettings); no "resultstatus" at the top level. */
    private JSONObject settings() throws JSONException {
        String api = base + "/api/", log = base + "/log/";
        JSONObject s = new JSONObject();
        s.put("start_url", api + "start.jd").put("agree_url", api + "agree.jd").put("agree_text_url", api + "agree_text.jd")
                .put("auth_url", api + "auth.jd").put("logout_url", api + "logout.jd").put("get_attribute_url", api + "attribute.jd")
                .put("media_url", api + "media.jd").put("sub_media_url", api + "sub_media.jd").put("backnumber_url", api + "backnumber.jd")
                .put("ad_url", api + "ad.jd").put("content_dl_url", api + "content_dl.jd")
                .put("viewable_medias_url", api + "viewable_medias.jd").put("viewable_url", api + "viewable_medias.jd")
                .put("download_scrap_url", api + "scrap_list.jd").put("upload_scrap_url", api + "scrap_upload.jd")
                .put("search_db_url", base + "/search/").put("user_agent_plus", "stubserver")
                .put("scrap_web_page_url", base + "/kiji/%s.html").put("login_forgot_url", base + "/html/forgot/");
        // read by the app but not used by any caller: each answers as a log endpoint
        for (String k : new String[]{"log", "advertise_log", "logdata_comment", "heatmap_log", "scrap", "bookshelf", "word", "push_token", "push_type"}) {
            s.put(k + "_url", log + k + ".jd");
        }
        JSONArray subAreas = catalog.data.getJSONArray("sub_areas");
        s.put("sub_baitai_list", subAreas);
        s.put("firebase_push_topic", catalog.data.getJSONArray("push_topics"));
        s.put("firebase_down_topic", catalog.data.getJSONArray("down_topics"));
        return new JSONObject().put("setting_info", s);
    }

    /** E2: start API (AgreementResponse). */
    private JSONObject start() throws JSONException {
        JSONObject notice = catalog.data.getJSONObject("notice");
        return envelope("1").put("latestagreever", agreement().getString("version"))
                .put("infomsgid", notice.getString("id")).put("infomsgtext", notice.getString("text"))
                .put("appmsg", catalog.data.optJSONObject("appmsg"));
    }

    /** E5: the latest issue of every media with a group (MediaWithHeadlinesResponse). */
    private JSONObject mediaIndex() throws JSONException {
        JSONArray groupNames = catalog.data.getJSONArray("groups");
        JSONArray medias = new JSONArray();
        for (int g = 0; g < groupNames.length(); g++) {
            JSONArray items = new JSONArray();
            JSONArray all = catalog.data.getJSONArray("media");
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                if (m.optInt("group", -1) != g) continue;
                JSONObject shown = m;
                if (m.has("submedia")) m = catalog.media(m.getJSONArray("submedia").getString(0));
                List<JSONObject> issues = catalog.issues(m);
                if (!issues.isEmpty()) items.put(catalog.item(m, issues.get(0), shown));
            }
            medias.put(new JSONObject().put("groupname", groupNames.getString(g)).put("mediadata", items));
        }
        JSONArray headline = new JSONArray();
        List<JSONObject[]> articles = catalog.articles();
        if (!articles.isEmpty()) {
            headline.put(new JSONObject().put("msg", articles.get(0)[3].getString("htx")).put("mediacd", articles.get(0)[0].getString("code")));
        }
        return envelope("1").put("medias", medias).put("headline", headline);
    }

    /** E6: the editions under a sub-media item (MediaListResponse). */
    private JSONObject subMediaList(String code) throws JSONException {
        JSONObject sub = code == null ? null : catalog.media(code);
        JSONArray medias = new JSONArray();
        if (sub != null && sub.has("submedia")) {
            JSONArray items = new JSONArray();
            JSONArray codes = sub.getJSONArray("submedia");
            for (int i = 0; i < codes.length(); i++) {
                JSONObject m = catalog.media(codes.getString(i));
                List<JSONObject> issues = m == null ? List.of() : catalog.issues(m);
                if (!issues.isEmpty()) items.put(catalog.item(m, issues.get(0), m));
            }
            medias.put(new JSONObject().put("groupname", sub.getString("name")).put("mediadata", items));
        }
        return envelope("1").put("medias", medias);
    }

    /** E7: every issue of one media, newest first (ContentListResponse). */
    private JSONObject backnumbers(String code) throws JSONException {
        JSONObject m = code == null ? null : catalog.media(code);
        if (m == null) return envelope("0");
        JSONArray entries = new JSONArray();
        for (JSONObject is : catalog.issues(m)) entries.put(catalog.item(m, is, m));
        return envelope("1").put("viewtype", "0")
                .put("contents", new JSONArray().put(new JSONObject().put("groupname", m.getString("name")).put("contentdata", entries)));
    }

    /** E8 / E10: GET /content/<media>/<date>/(content|kiji).(json|jzd). */
    private void content(HttpExchange ex, String path) throws Exception {
        String[] s = path.split("/");
        JSONObject m = s.length == 5 ? catalog.media(s[2]) : null;
        JSONObject is = m == null ? null : catalog.issue(s[2], s[3]);
        if (is == null || !(s[4].equals("content.json") || s[4].equals("content.jzd") || s[4].equals("kiji.json") || s[4].equals("kiji.jzd"))) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        boolean kiji = s[4].startsWith("kiji");
        counts.merge(kiji ? "kiji" : "content", 1, Integer::sum);
        String json = Wire.ascii((kiji ? catalog.newsFeed(m, is) : catalog.contentJson(m, is)).toString());
        if (s[4].endsWith(".jzd")) send(ex, 200, "application/octet-stream", wire.encryptZip(kiji ? "kiji.json" : "content.json", json));
        else send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.US_ASCII));
    }

    // ---- accounts -----------------------------------------------------------------------

    private Session session(Map<String, String> p) {
        Session s = sessions.get(p.getOrDefault("authtoken", ""));
        return s != null && s.account.optString("userid").equals(p.get("userid")) ? s : null;
    }

    /** E16 login with account/password; E17 refresh with userid/authtoken (answer fits both parsers). */
    private JSONObject auth(Map<String, String> p) throws JSONException {
        Session s;
        if (p.containsKey("account")) {
            JSONObject account = catalog.account(p.get("account"), p.getOrDefault("password", ""));
            if (account == null) return envelope("-1");
            s = new Session();
            s.account = account;
            s.token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(s.token, s);
        } else {
            s = session(p);
            if (s == null) return envelope("-10");
        }
        s.expires = System.currentTimeMillis() + SESSION_MS;
        return envelope("1").put("userid", s.account.getString("userid")).put("authtoken", s.token)
                .put("authexpiretime", String.valueOf(s.expires)).put("thirduid", s.account.getString("thirduid"));
    }

    /** "-10" = not logged in, "-11" = session expired, else null. */
    private String check(Session s) {
        if (s == null) return "-10";
        return s.expires < System.currentTimeMillis() ? "-11" : null;
    }

    /** E19: the reader's profile (UserProfileResponse). */
    private JSONObject attributes(Map<String, String> p) throws JSONException {
        Session s = session(p);
        String bad = check(s);
        if (bad != null) return envelope(bad);
        JSONObject a = s.account;
        return envelope("1").put("birthday", a.getString("birthday")).put("address", a.getString("address"))
                .put("gender", a.getString("gender")).put("occupation", a.getString("occupation"));
    }

    /** E20: the media codes the reader may view (MediaCodesResponse). */
    private JSONObject viewableMedias(Map<String, String> p) throws JSONException {
        Session s = session(p);
        String bad = check(s);
        if (bad != null) return envelope(bad);
        return envelope("1").put("mediacd", s.account.getJSONArray("media"));
    }

    // ---- scraps -------------------------------------------------------------------------

    /** E23: one scrap zip per request (multipart); kept under the user's current group. */
    private JSONObject scrapUpload(HttpExchange ex, byte[] body) throws JSONException {
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Wire.parseMultipart(body, ex.getRequestHeaders().getFirst("Content-Type"), p, files);
        String bad = check(session(p));
        if (bad != null) return envelope(bad);
        byte[] zip = files.get("scrapdatafile");
        if (zip == null || !Wire.md5(zip).equals(p.get("scrapdatafilemd5")) || !String.valueOf(zip.length).equals(p.get("scrapdatafilesize"))) {
            return envelope("-20");
        }
        String userid = p.get("userid"), groupcd = p.getOrDefault("groupcd", "");
        synchronized (scraps) {
            ScrapGroup g = scraps.get(userid);
            if (g == null || !g.groupcd.equals(groupcd)) {
                g = new ScrapGroup();
                g.groupcd = groupcd;
                scraps.put(userid, g);
            }
            g.files.put(Integer.parseInt(p.getOrDefault("fileno", "0")), zip);
            g.totalfiles = p.getOrDefault("totalfiles", String.valueOf(g.files.size()));
            g.uploadtime = System.currentTimeMillis();
        }
        return envelope("1");
    }

    /** E21: the user's last uploaded group (form post; plain JSON). */
    private JSONObject scrapList(Map<String, String> p) throws JSONException {
        String bad = check(session(p));
        ScrapGroup g = bad == null ? scraps.get(p.get("userid")) : null;
        JSONArray list = new JSONArray();
        JSONObject out = envelope(bad == null ? "1" : bad);
        synchronized (scraps) {
            if (g != null) {
                for (Map.Entry<Integer, byte[]> f : g.files.entrySet()) {
                    list.put(new JSONObject().put("fileno", String.valueOf(f.getKey()))
                            .put("scrapdatafileurl", base + "/scrap/" + p.get("userid") + "/" + g.groupcd + "/" + f.getKey() + ".zip")
                            .put("scrapdatafilemd5", Wire.md5(f.getValue())).put("scrapdatafilesize", String.valueOf(f.getValue().length)));
                }
            }
            out.put("groupcd", g == null ? "" : g.groupcd).put("totalfiles", g == null ? "0" : g.totalfiles)
                    .put("uploadtime", String.valueOf(g == null ? 0 : g.uploadtime));
        }
        return out.put("scrapdatas", list);
    }

    /** E22: GET /scrap/<userid>/<groupcd>/<fileno>.zip. */
    private void scrapFile(HttpExchange ex, String path) throws IOException {
        String[] s = path.split("/");
        ScrapGroup g = s.length == 5 ? scraps.get(s[2]) : null;
        byte[] zip = null;
        if (g != null && g.groupcd.equals(s[3])) {
            try {
                zip = g.files.get(Integer.parseInt(s[4].replace(".zip", "")));
            } catch (NumberFormatException ignored) {
            }
        }
        send(ex, zip == null ? 404 : 200, "application/zip", zip == null ? new byte[0] : zip);
    }

    // ---- logs ---------------------------------------------------------------------------

    /** E25 and the other log URLs: ENC-POST or form; "sendlog" rows are counted per table. */
    private void log(HttpExchange ex, String name, byte[] body) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean encrypted = type != null && type.startsWith("application/octet-stream");
        Map<String, String> p = encrypted ? wire.decryptForm(body) : Wire.parseForm(new String(body, StandardCharsets.UTF_8));
        counts.merge(name, 1, Integer::sum);
        String sendlog = p.get("sendlog");
        if (sendlog != null && sendlog.startsWith("{")) {
            JSONObject tables = new JSONObject(sendlog);
            for (java.util.Iterator<String> it = tables.keys(); it.hasNext(); ) {
                String table = it.next();
                JSONArray rows = tables.optJSONArray(table);
                logRows.merge(table, rows == null ? 0 : rows.length(), Integer::sum);
            }
        }
        // uploadLogs parses this answer as AgreementResponse: send its fields along
        JSONObject answer = start();
        if (encrypted) send(ex, 200, "application/octet-stream", wire.encrypt(Wire.ascii(answer.toString())));
        else send(ex, 200, "application/json; charset=utf-8", Wire.ascii(answer.toString()).getBytes(StandardCharsets.US_ASCII));
    }

    private JSONObject stats() throws JSONException {
        JSONObject s = new JSONObject().put("counts", new JSONObject(new LinkedHashMap<>(counts))).put("logrows", new JSONObject(new LinkedHashMap<>(logRows)));
        JSONObject sc = new JSONObject();
        for (Map.Entry<String, ScrapGroup> e : scraps.entrySet()) sc.put(e.getKey(), e.getValue().files.size());
        return s.put("scraps", sc).put("sessions", sessions.size()).put("agreed", new JSONObject(new LinkedHashMap<>(agreed)));
    }

    // ---- web pages ----------------------------------------------------------------------

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    /** The web article (kiji_url, scrap_web_page_url). */
    private String articlePage(String kid) throws JSONException {
        JSONObject[] a = catalog.article(URLDecoder.decode(kid, StandardCharsets.UTF_8));
        if (a == null) return page("記事が見つかりません", "");
        return page(a[3].getString("htx"), "<p>" + esc(a[0].getString("name")) + " " + esc(a[1].getString("name")) + " "
                + esc(a[2].optString("title")) + "</p><p>" + esc(a[3].getString("ntx")) + "</p>");
    }

    /** search_db_url: a form, and the articles whose headline or text contain every word of q. */
    private String searchPage(String q) throws JSONException {
        counts.merge("search", 1, Integer::sum);
        StringBuilder sb = new StringBuilder("<form action=\"" + base + "/search/\"><input name=\"q\" value=\"" + esc(q)
                + "\"><button>検索</button></form>");
        String[] words = q.trim().isEmpty() ? new String[0] : q.trim().toLowerCase().split("[\\s\u3000]+");
        if (words.length > 0) {
            StringBuilder hits = new StringBuilder();
            int n = 0;
            for (JSONObject[] a : catalog.articles()) {
                String text = (a[3].getString("htx") + " " + a[3].getString("ntx")).toLowerCase();
                boolean all = true;
                for (String w : words) all &= text.contains(w);
                if (!all) continue;
                n++;
                hits.append("<li><a href=\"").append(base).append("/kiji/").append(a[3].getString("kid")).append(".html\">")
                        .append(esc(a[3].getString("htx"))).append("</a> ").append(esc(a[1].getString("name"))).append("</li>");
            }
            sb.append("<p class=\"count\">").append(n).append("件</p><ul>").append(hits).append("</ul>");
        }
        return page("記事検索", sb.toString());
    }

    // ---- command line -------------------------------------------------------------------

    /**
     * java stubs.server.ContentServer [port] [--key-from=CLASS#STATIC_FIELD]: without a key source
     * only the plain endpoints work (encrypted ones answer 503); the key source names the app
     * class field that holds the encoded constant once the app keeps it in one static field.
     */
    /** A page link's media file (/media/NAME): generated silent MPEG-1 Layer III frames, one second (38 frames). */
    private byte[] silence(String path) {
        counts.merge("media:" + path.substring(7), 1, Integer::sum);
        byte[] out = new byte[38 * 417];
        for (int f = 0; f < 38; f++) {
            out[f * 417] = (byte) 0xFF; out[f * 417 + 1] = (byte) 0xFB; out[f * 417 + 2] = (byte) 0x90; out[f * 417 + 3] = (byte) 0x64;
        }
        return out;
    }

    public static void main(String[] args) throws Exception {
        int port = 0;
        Supplier<String> key = () -> null;
        for (String a : args) {
            if (a.startsWith("--key-from=")) {
                String[] ref = a.substring(11).split("#");
                key = () -> {
                    try {
                        return (String) Class.forName(ref[0]).getField(ref[1]).get(null);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                };
            } else {
                port = Integer.parseInt(a);
            }
        }
        ContentServer server = start(port, key);
        System.out.println(server.baseUrl());
        System.out.println("setting url: " + server.settingUrl());
        Thread.currentThread().join();
    }
}
