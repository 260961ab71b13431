/*
 * Plain holder of one saved scrap, with its media, issue and article fields. It has no logic, and
 * every field is public and may be null.
 */
package app.scrap;

/**
 * One row of tbl_scrap_data, filled by AppDatabaseHelper.parseScrapData.
 */
public class ScrapData {
    public String dataId;
    public String mediaCode;
    public String mediaName;
    public String publishDate;
    public String contentName;
    public String kizimenCode;
    public String kizimenName;
    public String newsgroupCode;
    public String title;
    public String text;
    public String imageUrl;
    public String imagePath;
    public long scrapTimestamp;
    public String copyright;
}
