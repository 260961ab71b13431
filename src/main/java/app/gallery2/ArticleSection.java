/*
 * Serializable article block with date, title, subtitle and an image list that ViewerFragment
 * fills.
 */
package app.gallery2;

import java.io.Serializable;
import java.util.ArrayList;

public final class ArticleSection implements Serializable {
    public String date;
    public String title;
    public String subtitle;
    public final ArrayList<PageImage> images = new ArrayList<>();

    public ArticleSection() {
    }
}
