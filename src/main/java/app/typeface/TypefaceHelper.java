package app.typeface;

import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.collection.LruCache;

import app.factory.MultiWrapper;

/**
 * Stand-in for androidx.core TypefaceCompat's private state: the implementation that loads a
 * font resource (the app's copy, MultiWrapper type 29), the cache of typefaces loaded from
 * resources, and that cache's key.
 */
public final class TypefaceHelper {
    private TypefaceHelper() {
    }

    public static final MultiWrapper IMPL = new MultiWrapper(29);
    public static final LruCache<String, Typeface> CACHE = new LruCache<String, Typeface>(16);

    /**
     * Key of a resource typeface: package, resource id and style.
     */
    public static String createResourceUid(Resources resources, int id, int style) {
        return resources.getResourcePackageName(id) + "-" + id + "-" + style;
    }
}
