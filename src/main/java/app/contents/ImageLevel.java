package app.contents;

import java.util.ArrayList;

/**
 * One image level of a page ("img" entry): level number, number of parts, full size and the
 * part images (column by column).
 */
public final class ImageLevel {
    public int level;
    public int div;
    public int width;
    public int height;
    public ArrayList<ImageSource> images;
}
