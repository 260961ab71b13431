package common;

import app.contents.EvictingCache;

/**
 * The three image levels of a page: thumb (level 0), primary page image (level 1) and parts
 * (level 2, 16 tiles).
 */
public final class ImageSet {
    public EvictingCache thumb;
    public EvictingCache primary;
    public EvictingCache parts;

    // the arguments of the merged constructor select nothing here
    public ImageSet(int kind, boolean flag) {
    }
}
