package app.download;

/**
 * One page of the article dialog: the issue (contentPath, contentId, contentUrl, contentType),
 * the section headings and the article (mediaCode, contentDate, version).
 */
public class PageEntry {
    public String contentPath;
    public String contentId;
    public String contentUrl;
    public String contentType;
    public String heading;
    public String subheading;
    public String mediaCode;
    public String contentDate;
    public String version;
    public int pageIndex;
}
