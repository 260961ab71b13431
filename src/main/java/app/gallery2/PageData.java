/*
 * Serializable data for one viewer page: its index, media and content identifiers, heading text,
 * code, and the ArticleSection list built by ViewerFragment.
 */
package app.gallery2;

import java.io.Serializable;
import java.util.ArrayList;

public final class PageData implements Serializable {
    public int pageIndex;
    public String mediaCode;
    public String mediaName;
    public String contentDate;
    public String contentName;
    public String text;
    public String code;
    public final ArrayList<ArticleSection> sections = new ArrayList<>();

    public PageData() {
    }
}
