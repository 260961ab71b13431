package app.gallery2;

import java.io.Serializable;

import app.contents.ContentItem;

/**
 * One media entry as the home cards and the media grid show it. It goes into fragment arguments,
 * so it is Serializable.
 */
public final class ListItem implements Serializable {
    /**
     * メディアコード
     */
    public String id;
    public String title;
    public String subtitle;
    /**
     * Remote thumbnail URL (contentimgurl).
     */
    public String imageUrl;
    /**
     * Local thumbnail path, also the cache key.
     */
    public String imageKey;
    /**
     * The entry has back numbers, so its link/button opens them.
     */
    public boolean downloadable;
    /**
     * Hides the flag icon of a free entry.
     */
    public boolean markHidden;
    public boolean isFooter;

    public ListItem(ContentItem item) {
        id = item.mediaCode;
        title = item.mediaName;
        subtitle = item.message;
        imageUrl = item.imageUrl;
        imageKey = item.localImagePath;
        downloadable = item.backNumber;
        markHidden = !item.paid;
        isFooter = false;
    }
}
