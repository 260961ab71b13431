/*
 * Decodes one page's stored image bytes and hands the result to the activity's bitmap cache. The
 * bytes come from owner.pageCache at row and column, and the bitmap is stored under key. Slot
 * names the entry in owner.loadingPages that is reset once the attempt ends.
 */
package app.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.clock.DeferredAction;

public final class BitmapDecodeTask implements Runnable {
    public final BookViewerActivity owner;
    public final int row;
    public final int column;
    public final String key;
    public final int slot;

    public BitmapDecodeTask(BookViewerActivity owner, int row, int column, String key, int slot) {
        this.owner = owner;
        this.row = row;
        this.column = column;
        this.key = key;
        this.slot = slot;
    }


    @Override
    public final void run() {
        byte[] data = owner.pageCache[row][column];
        Bitmap bitmap = null;
        if (data != null) {
            // Any Throwable, including an out-of-memory error, leaves bitmap null, so nothing is
            // cached.
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, owner.decodeOptions);
            } catch (Throwable ignored) {
            }
        }
        if (bitmap != null) {
            BookViewerActivity activity = owner;
            activity.bitmapCache.putBitmap(key, bitmap);
            // While a zoom animation runs, a follow-up action carrying this task is posted to the
            // UI handler.
            if (activity.isZoomAnimating) {
                activity.uiHandler.post(new DeferredAction(19,this));
            }
        }
        // Runs whether or not decoding succeeded.
        owner.loadingPages.put(slot, 0);
    }
}
