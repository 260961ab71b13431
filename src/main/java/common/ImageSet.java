package common;

import app.contents.ImageLevel;

/**
 * The three image levels of a page: thumb (level 0), primary page image (level 1) and parts
 * (level 2, 16 tiles).
 */
public final class ImageSet {
    public ImageLevel thumb;
    public ImageLevel primary;
    public ImageLevel parts;

    // the arguments of the merged constructor select nothing here
    public ImageSet(int kind, boolean flag) {
    }
}
