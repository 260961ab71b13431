package app.typeface;

import android.graphics.Typeface;

/**
 * Stand-in for androidx.core FontRequestWorker.TypefaceResult (package-private): the typeface
 * a font request produced, or the status code telling why it failed (0 = ok).
 */
public final class TypefaceResult {
    public final Typeface typeface;
    public final int status;

    public TypefaceResult(Typeface typeface, int status) {
        this.typeface = typeface;
        this.status = status;
    }
}
