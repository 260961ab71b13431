package app.contents;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One article ("ngr" entry of a page in the news feed).
 */
public final class ChapterInfo implements Serializable {
    // "pid" of the page holding the article
    public String pageId;
    public String kid;
    public boolean paid;
    public String newsId;
    public String articleUrl;
    public String ref;
    public String refName;
    public String headline;
    public String body;
    public String imageJson;
    public ArrayList<CategoryList> objects;
    public ArrayList relatedArticles;
    public ArrayList relatedLinks;
    public ArrayList relatedVideos;
    public ArrayList tags;
}
