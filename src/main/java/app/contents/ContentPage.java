/*
 * One parsed page: identifiers, type, title, paid and key flags, link slots, regions and its image
 * set.
 */
package app.contents;

import common.ImageSet;

import java.util.ArrayList;

public final class ContentPage {
    public ArrayList<PageSlot> links;
    public ArrayList<ContentRegion> regions;
    public String pageId;
    public String kindId;
    public String type;
    public String title;
    public boolean paid;
    public boolean hasKey;
    public ImageSet imageSet;
}
