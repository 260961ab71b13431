/*
 * Keeps decoded bitmaps in one static map of soft references keyed by string, so the garbage
 * collector may reclaim them under memory pressure. Lookups treat a missing key, a reclaimed
 * reference and a recycled bitmap alike by returning null.
 */
package app.overlay;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public abstract class BitmapCache {

    /**
     * Shared by every caller; putBitmap overwrites any earlier reference stored under the same
     * key.
     */
    public static final HashMap<String, SoftReference<Bitmap>> softCache;

    static {
        softCache = new HashMap<>();
    }

    public static Bitmap getBitmap(String cacheKey) {
        SoftReference<Bitmap> ref = softCache.get(cacheKey);
        Bitmap cached = ref != null ? ref.get() : null;
        if (cached == null) {
            return null;
        }
        if (cached.isRecycled()) {
            return null;
        }
        return cached;
    }

    public static void putBitmap(String cacheKey, Bitmap bitmap) {
        SoftReference<Bitmap> ref = new SoftReference<>(bitmap);
        softCache.put(cacheKey, ref);
    }

    public static void clearCache() {
        synchronized (BitmapCache.class) {
            for (String key : softCache.keySet()) {
                SoftReference<Bitmap> ref = softCache.get(key);
                Bitmap bmp = ref.get();
                softCache.put(key, null);
            }
            softCache.clear();
        }
    }
}
