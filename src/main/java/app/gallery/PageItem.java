/*
 * Mutable record of one page's display data, filled by PageLoadTask from a ContentItem.
 */
package app.gallery;

public final class PageItem {
   public String date;
   public String imagePath;
   public String mediaKey;
   public int pageNumber;
   public String summary;
   public String thumbUrl;
   public String title;
}
