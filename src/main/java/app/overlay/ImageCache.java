/*
 * Keeps a static, process-wide map from file path to a soft reference to the decoded bitmap, so
 * the memory can be reclaimed under pressure. load returns a live cached bitmap or decodes the
 * file, halving the resolution when both sides are at least 2000 pixels. It then caches the result
 * and deletes any file that fails to decode. loadSizes loads each area's image of an area map
 * through load and writes its width, height and scale into the area's ContentAsset. put and
 * clearCache lock on BitmapCache.class while changing the map.
 */
package app.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import app.api.AreaMapResponse;
import app.api.ContentAsset;

public abstract class ImageCache {
    /**
     * Entries can stay in the map after their bitmap has been cleared by the collector, and load
     * treats such an entry as a miss.
     */
    public static final HashMap<String, SoftReference<Bitmap>> cache = new HashMap<>();

    // 各エリア画像のサイズと縮小率を設定する。
    public static void loadSizes(AreaMapResponse areaSet) {
        // A null or empty area set returns at once, leaving every ContentAsset unchanged.
        if (areaSet == null               || areaSet.areas == null ||
            areaSet.areas.size() == 0)   return;

        String thumbnailPath = null;
        Bitmap bm = null;

        // すべてのエリアを処理。
        for (String key : areaSet.areas.keySet()) {
            ContentAsset val = areaSet.areas.get(key);
            if (val == null) {
                continue;
            }
            thumbnailPath = val.localPath;

            // load already decodes and caches on a miss, so the try block below runs only when
            // load returns null or a recycled bitmap.
            bm = load(thumbnailPath);

            // 読み込めた場合。
            if (bm != null && !bm.isRecycled()) {
                final BitmapFactory.Options options = new BitmapFactory.Options();

                // 画像サイズを取得。
                options.inJustDecodeBounds = true;
                // A bounds-only decode gives the file's full dimensions for choosing the scale,
                // while width and height come from the loaded bitmap. For example, a 3000x2400
                // file gets scale 0.5 and a stored size of about 1500x1200, but a 4000x1500 file
                // stays at 1.0 because both sides must reach 2000.
                BitmapFactory.decodeFile(thumbnailPath, options);

                // 2000x2000以上の場合は縮小。
                if (options.outWidth >= 2000 && options.outHeight >= 2000) {
                    options.inSampleSize = 2;
                    val.scale = 0.5F;
                }

                // それ以外は等倍。
                else {
                    options.inSampleSize = 1;
                    val.scale = 1.0F;
                }

                // 読み込んだ画像のサイズを適用。
                val.width = bm.getWidth();
                val.height = bm.getHeight();
                continue;
            }

            // 読み込めなかった場合、再度読み込む。
            try {
                // An Exception here deletes the file as corrupt. Any other Throwable, such as an
                // OutOfMemoryError, is caught and ignored, and the file is kept.
                final BitmapFactory.Options options = new BitmapFactory.Options();

                // 2000x2000以上の場合は縮小。
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(thumbnailPath, options);

                if (options.outWidth >= 2000 && options.outHeight >= 2000) {
                    options.inSampleSize = 2;
                    val.scale = 0.5F;
                }

                // それ以外は等倍。
                else {
                    options.inSampleSize = 1;
                    val.scale = 1.0F;
                }

                // 画像本体を読み込み。
                options.inJustDecodeBounds = false;
                bm = BitmapFactory.decodeFile(thumbnailPath, options);

                // An undecodable file is deleted and the area is skipped. It keeps the scale just
                // set but gets no width or height.
                if (bm == null) {
                    // 画像が壊れていた場合。
                    new File(thumbnailPath).delete();
                    continue;
                }

                // キャッシュに格納。
                put(thumbnailPath, bm);

                // 読み込んだ画像のサイズを適用。
                val.width = bm.getWidth();
                val.height = bm.getHeight();
            } catch (Exception e) {
                // 画像が壊れていた場合。
                new File(thumbnailPath).delete();
            } catch (Throwable t) {
            }
        }
    }

    // 画像キャッシュを破棄する。
    public static void clearCache() {
        synchronized (BitmapCache.class) {

            // キャッシュを全削除する。
         for (String attachment_path : cache.keySet()) {

            // Recycling frees the pixels of each bitmap still referenced, so any bitmap a caller
            // got from load must not be used after this.
            Bitmap cached = cache.get(attachment_path).get();

            // bitmapをメモリから解放。
            if (cached != null) cached.recycle();
        }
        // The map is emptied after recycling, so every later load decodes from the file again.
        cache.clear();
    }

    }

    // Bitmapをキャッシュから取得、キャッシュにないときには生成する。
    public static Bitmap load(final String attachment_path) {

        // キャッシュを調べる。
        final SoftReference<Bitmap> ref = (SoftReference) cache.get(attachment_path);
        // A hit needs both an entry and a bitmap that has not been collected.
        if (ref != null && ref.get() != null) return (Bitmap) ref.get();

        try {
            // ファイル名からBitmapFactory。
            final BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(attachment_path, options);

            // 2000x2000以上の場合は縮小。
            if (options.outWidth >= 2000 && options.outHeight >= 2000) {
                options.inSampleSize = 2;
            }

            // それ以外は等倍。
            else {
                options.inSampleSize = 1;
            }

            // 画像本体を読み込み。
            options.inJustDecodeBounds = false;
            final Bitmap newly = BitmapFactory.decodeFile(attachment_path, options);

            // A file that decodes to null is deleted and null is returned, the same result as the
            // failure paths below.
            if (newly == null) {
                // 画像が壊れていた場合。
                new File(attachment_path).delete();
                return newly;
            }

             // キャッシュに格納。
            put(attachment_path, newly);
            return newly;
        } catch (final Exception e) {
            // After any Exception the trace is printed and the file deleted. An Error only prints
            // its trace, keeps the file and falls through to return null.
            e.printStackTrace();

            // 画像が壊れていた場合。
            new File(attachment_path).delete();
        } catch (final Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    public static void put(final String attachment_path, final Bitmap image) {
        synchronized (BitmapCache.class) {
            // Putting the same path again replaces its reference without recycling the earlier
            // bitmap.
            cache.put(attachment_path, new SoftReference<Bitmap>(image));
        }
    }
}
