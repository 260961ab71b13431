/*
 * Bounds bitmaps by entry count with an LRU cache whose behavior depends on mode. Mode 0 comes
 * from the capacity constructor and recycles each bitmap that leaves the cache. Mode 1 comes from
 * the no-argument constructor, holds 6 entries and leaves removed bitmaps untouched.
 */
package app.overlay;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public final class BitmapLruCache extends LruCache<String, Bitmap> {
    public final int mode;


    @Override
    public void entryRemoved(boolean byEviction, String key, Bitmap oldValue, Bitmap newValue) {
        if (mode != 0) {
            return;
        }
        Bitmap evicted = oldValue;
        if (!evicted.isRecycled()) {
            evicted.recycle();
        }
    }

    public void onEntryAdded(String key, Bitmap newValue) {
        if (mode != 0) {
            return;
        }
    }

    public final void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
        onEntryAdded(key, bitmap);
    }

    public BitmapLruCache(int capacity) {
        super(capacity);
        this.mode = 0;
    }

    public BitmapLruCache() {
        super(6);
        this.mode = 1;
    }
}
