/*
 * Loads color state lists, with a per-context cache used below API 23, and passes drawable lookups
 * to AppCompatResources. getColorStateList checks the cache first, then resolves the resource
 * itself: a value outside the color-int type range is inflated from XML with the context's theme
 * and cached, and anything that yields null falls back to ContextCompat.
 */
package app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

import androidx.core.content.res.ColorStateListInflaterCompat;

import androidx.core.content.ContextCompat;

import androidx.appcompat.content.res.AppCompatResources;

public abstract class AppResources {
    public static final ThreadLocal typedValueCache = new ThreadLocal();

    /**
     * Keyed weakly by Context, so a collected context drops its entries; each value maps resource
     * id to ColorListEntry in a SparseArray.
     */
    public static final WeakHashMap colorListCache = new WeakHashMap(0);
    public static final Object cacheLock = new Object();

    public static void cacheColorStateList(Context context, int resId, ColorStateList list) {
        synchronized (cacheLock) {
            SparseArray<ColorListEntry> entryArray = (SparseArray<ColorListEntry>) colorListCache.get(context);
            if (entryArray == null) {
                entryArray = new SparseArray();
                colorListCache.put(context, entryArray);
            }
            // Each entry records the configuration in force when it was cached; append replaces an
            // existing entry for the same id.
            entryArray.append(resId, new ColorListEntry(list, context.getResources().getConfiguration()));
        }
    }

    public static ColorStateList getColorStateList(Context context, int i3) {
        ColorStateList colorListCached = null;
        // API 23 and up skip the cache and ask the context directly.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(i3);
        }
        synchronized (cacheLock) {
            SparseArray<ColorListEntry> sparseArray = (SparseArray<ColorListEntry>) colorListCache.get(context);
            if (sparseArray != null && sparseArray.size() > 0) {
                ColorListEntry entry = sparseArray.get(i3);
                if (entry != null) {
                    // An entry cached under another configuration is removed and the list is
                    // loaded again.
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        colorListCached = entry.colorStateList;
                    } else {
                        sparseArray.remove(i3);
                    }
                }
            }
        }
        // The lock covers only cache reads and writes; two threads that miss at once may both
        // inflate, and the later cacheColorStateList call wins.
        if (colorListCached != null) {
            return colorListCached;
        }
        Resources resources = context.getResources();
        ThreadLocal tlv = typedValueCache;

        // One TypedValue per thread is reused across calls instead of allocating each time.
        TypedValue value = (TypedValue) tlv.get();
        if (value == null) {
            value = new TypedValue();
            tlv.set(value);
        }
        // Passing true follows resource references to the final value.
        resources.getValue(i3, value, true);
        int i4 = value.type;
        // Plain color values are not parsed as an XML color state list
        if (!(i4 < 28 || i4 > 31)) {
            colorListCached = null;
        } else {
            Resources resources2 = context.getResources();
            XmlResourceParser xmlParser = resources2.getXml(i3);
            try {
                colorListCached = ColorStateListInflaterCompat.createFromXml(resources2, xmlParser, context.getTheme());
            } catch (Exception ignored) {
                colorListCached = null;
            }
        }
        if (colorListCached != null) {
            cacheColorStateList(context, i3, colorListCached);
            return colorListCached;
        }
        return ContextCompat.getColorStateList(context, i3);
    }

    public static Drawable getDrawable(Context context, int i3) {
        return AppCompatResources.getDrawable(context, i3);
    }
}
