package app.newslist;

/**
 * One row of the news list: a section header or an article. mediaCode holds the article id,
 * version its body text.
 */
public final class ListRow {
    public String mediaCode;
    public String title;
    public String version;
    public boolean isHeader;
}
