/*
 * Plain record of one news article's title, links, date, section, summary and read flag.
 */
package app.news.ui;

public final class NewsArticleInfo {
    public String title;
    public String url;
    public String date;
    public boolean read;
    public String section;
    public String summary;
    public String imageUrl;
}
