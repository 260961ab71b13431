/*
 * Parses a news feed from a JSON string. Under the "ndt" object it reads header strings, then
 * walks the "pdt" pages and each page's "ngr" entries, building one ChapterInfo per entry. Each
 * entry gets a pay flag, ids, text, image JSON, object rectangles, related items and tags. A
 * missing required key, such as kid, htx, ntx, obj or a position's x/y/w/h, throws and aborts the
 * whole parse. Optional keys such as nid, kiji_url, ref, the related lists and tags fall back to
 * empty values inside their own try blocks. Pages and entries keep their input order.
 */
package app.contents;

import android.graphics.Rect;

import app.clock.Clock;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NewsFeed extends ContentAction implements Serializable {
    public final String service;
    public final String contentId;
    public final String date;
    public final String version;
    public final ArrayList<Category> pages;

    public NewsFeed(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        JSONObject newsData = root.getJSONObject("ndt");
        // Reading "ccd" makes it a required key: a missing one throws JSONException here and no
        // feed is built.
        newsData.getString("ccd");
        service = newsData.getString("mcd");
        contentId = newsData.getString("cid");
        date = newsData.getString("dt");
        version = newsData.getString("ver");
        pages = new ArrayList();


        JSONArray pageArray = newsData.getJSONArray("pdt");

        for (int pageIndex = 0; pageIndex < pageArray.length(); ++pageIndex) {
            Category page = new Category();
            JSONObject pageObject = pageArray.getJSONObject(pageIndex);
            // The page's "pid" string becomes its title and is also copied into every entry of
            // that page as pageId.
            page.title = pageObject.getString("pid");
            page.entries = new ArrayList();
            JSONArray newsArray;
            // A page without "ngr" is still added to pages, with an empty entries list.
            if (pageObject.has("ngr")) {
                newsArray = pageObject.getJSONArray("ngr");
                for (int newsIndex = 0; newsIndex < newsArray.length(); ++newsIndex) {
                    //ニュースの情報
                    ChapterInfo news = new ChapterInfo();

                    JSONObject newsObject = newsArray.getJSONObject(newsIndex);
                    //ページID
                    news.pageId = page.title;
                    //kid
                    news.kid = newsObject.getString("kid");
                    //有料フラグ
                    if (newsObject.has("payflg")) {
                        // Only the exact string "0" marks an entry free. Any other value, such as
                        // "1" or "", marks it paid, and so does an absent payflg (see the else
                        // branch).
                        if (newsObject.getString("payflg").equals("0")) {
                            news.paid = false; // 無料
                        } else {
                            news.paid = true; // 有料
                        }
                    } else {
                        news.paid = true;
                    }
                    //nid
                    try {
                        // A missing or unreadable nid does not abort the entry; newsId falls back
                        // to "".
                        news.newsId = newsObject.getString("nid");
                    } catch (Exception exception1) {
                        exception1.printStackTrace();
                        news.newsId = "";
                    }
                    //WEB記事のURL
                    try {
                        // kiji_url is optional, and articleUrl is "" when it is absent or cannot
                        // be read.
                        if (newsObject.has("kiji_url")) {
                            news.articleUrl = newsObject.getString("kiji_url");
                        } else {
                            news.articleUrl = "";
                        }
                    } catch (Exception exception1) {
                        exception1.printStackTrace();
                        news.articleUrl = "";
                    }
                    if (newsObject.has("cfl")) {
                        boolean isCFL = newsObject.getString("cfl").equals("0");
                    }
                    if (newsObject.has("sfl")) {
                        boolean isSFL = newsObject.getString("sfl").equals("0");
                    }
                    //ref
                    try {
                        news.ref = newsObject.getString("ref");
                        // refName is the last "/" segment of ref, so "a/b/c.pdf" gives "c.pdf".
                        // split drops trailing empties, so "a/b/" gives "b". A ref of just "/"
                        // splits to an empty array, and index -1 throws; the catch then clears
                        // both ref and refName to "".
                        news.refName = news.ref.split("/")[news.ref.split("/").length - 1];
                    } catch (Exception exception1) {
                        exception1.printStackTrace();
                        news.ref = "";
                        news.refName = "";
                    }
                    //見出し
                    news.headline = newsObject.getString("htx");
                    //本文
                    news.body = newsObject.getString("ntx");
                    //ニュース画像
                    JSONArray newsImageArray = null;
                    if (newsObject.has("img")) {
                        newsImageArray = newsObject.getJSONArray("img");
                    }
                    // imageJson holds the image array as serialized JSON text, and "[]" when there
                    // is no "img" key.
                    news.imageJson = (newsImageArray == null ? new JSONArray() : newsImageArray).toString();
                    news.objects = new ArrayList();

                    // "obj" is required: without it getJSONArray throws and the whole feed parse
                    // fails, unlike the optional keys around it.
                    JSONArray newsObjsArray = newsObject.getJSONArray("obj");
                    for (int objIndex = 0; objIndex < newsObjsArray.length(); ++objIndex) {
                        CategoryList objectArea = new CategoryList();
                        JSONObject newsObjObject = newsObjsArray.getJSONObject(objIndex);
                        String obk = newsObjObject.getString("obk");
                        String obt = newsObjObject.getString("obt");
                        objectArea.categories = new ArrayList();
                        JSONArray posArray = newsObjObject.getJSONArray("pos");

                        for (int posIndex = 0; posIndex < posArray.length(); ++posIndex) {
                            JSONObject posObject = posArray.getJSONObject(posIndex);
                            // Coordinates are parsed as floats and truncated toward zero. Width
                            // and height are added to x and y, so the Rect gets right/bottom
                            // edges. For example, x "10.7", w "20.2" gives left 10 and right 30.
                            int x = (int) Float.parseFloat(posObject.getString("x"));
                            int y = (int) Float.parseFloat(posObject.getString("y"));
                            int w = (int) Float.parseFloat(posObject.getString("w")) + x;
                            int h = (int) Float.parseFloat(posObject.getString("h")) + y;
                            objectArea.categories.add(new Rect(x, y, w, h));
                        }

                        news.objects.add(objectArea);
                    }

                    news.relatedArticles = new ArrayList();

                    // Any failure inside this block replaces the list with a new empty one, so
                    // related articles are all-or-nothing: one bad element drops the earlier ones
                    // too.
                    try {
                        //関連記事
                        Clock related_articles_category = null;
                        JSONArray related_articles = null;
                        if (newsObject.has("related_articles")) {
                            related_articles = newsObject.getJSONArray("related_articles");
                            for (int articleIndex = 0; articleIndex < related_articles.length(); ++articleIndex) {
                                JSONObject internal = related_articles.getJSONObject(articleIndex);
                                related_articles_category = new Clock(17);
                                String title = internal.getString("title");
                                String kid = internal.getString("kid");
                                String pageID = internal.getString("pageID");
                                // getInt throws if "page" is missing or not numeric, which sends
                                // control to the catch that empties the list.
                                int pageNumber = internal.getInt("page");
                                if (internal.has("url")) {
                                    String url = internal.getString("url");
                                }
                                news.relatedArticles.add(related_articles_category);
                            }
                        }

                    } catch (Exception exception2) {
                        exception2.printStackTrace();
                        news.relatedArticles = new ArrayList();
                    }
                    news.relatedLinks = new ArrayList();
                    // Same all-or-nothing rule as related articles: a missing "title" or "url" in
                    // any element leaves relatedLinks empty.
                    try {
                        if (newsObject.has("related_links")) {
                            JSONArray related_links = null;
                            related_links = newsObject.getJSONArray("related_links");
                            for (int linkIndex = 0; linkIndex < related_links.length(); ++linkIndex) {
                                JSONObject internal = related_links.getJSONObject(linkIndex);
                                Clock related_category = new Clock(18);
                                String title = internal.getString("title");
                                String url = internal.getString("url");
                                news.relatedLinks.add(related_category);
                            }
                        }
                    } catch (Exception exception3) {
                        exception3.printStackTrace();
                        news.relatedLinks = new ArrayList();
                    }
                    news.relatedVideos = new ArrayList();
                    // Same all-or-nothing rule for related videos: each element needs both "title"
                    // and "url", or the list is reset to empty.
                    try {
                        if (newsObject.has("related_videos")) {
                            JSONArray related_videos = null;
                            related_videos = newsObject.getJSONArray("related_videos");
                            for (int videoIndex = 0; videoIndex < related_videos.length(); ++videoIndex) {
                                JSONObject internal = related_videos.getJSONObject(videoIndex);
                                Clock related_video_category = new Clock(19);
                                String title = internal.getString("title");
                                String url = internal.getString("url");
                                news.relatedVideos.add(related_video_category);
                            }
                        }
                    } catch (Exception exception4) {
                        exception4.printStackTrace();
                        news.relatedVideos = new ArrayList();
                    }


                    news.tags = new ArrayList();
                    // Tags are read as strings in order. On failure the list is reset to empty,
                    // and unlike the other blocks no stack trace is printed.
                    try {
                        if (newsObject.has("tags")) {
                            JSONArray tagsArray = newsObject.getJSONArray("tags");
                            for (int tagIndex = 0; tagIndex < tagsArray.length(); ++tagIndex) {
                                String tagValue = tagsArray.getString(tagIndex);
                                news.tags.add(tagsArray.getString(tagIndex));
                            }
                        }
                    } catch (Exception exception) {
                        news.tags = new ArrayList();
                    }

                    // The entry is added only after every required key above has been read, so a
                    // failure never leaves a partial entry in the page.
                    page.entries.add(news);
                }
            }
            // Each page is appended once its entries are complete, keeping the order of the "pdt"
            // array.
            pages.add(page);
        }
    }
}
