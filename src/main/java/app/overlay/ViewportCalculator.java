/*
 * Maps between image and screen coordinates through the viewer's imageMatrix, read fresh on every
 * call. toImageX and toImageY divide by the scale only and ignore translation, so they convert
 * lengths rather than positions: at scale 2 a 100-pixel screen distance becomes 50 image units.
 */
package app.overlay;

import android.graphics.Rect;

public final class ViewportCalculator {
    public float insetLeft;
    public float insetTop;
    public final BookViewerActivity view;
    public float insetRight;
    public float insetBottom;

    public ViewportCalculator(BookViewerActivity view) {
        this.view = view;
    }

    public final float toImageX(float screenX) {
        BookViewerActivity view = this.view;
        float[] matrixValues = new float[9];
        view.imageMatrix.getValues(matrixValues);
        return screenX / matrixValues[0];
    }

    public final float toImageY(float screenY) {
        BookViewerActivity view = this.view;
        float[] matrixValues = new float[9];
        view.imageMatrix.getValues(matrixValues);
        return screenY / matrixValues[4];
    }

    public final Rect getViewportRect() {
        BookViewerActivity view = this.view;
        float[] matrixValues = new float[9];
        view.imageMatrix.getValues(matrixValues);
        float scaleX = matrixValues[0];
        float offsetX = matrixValues[2];
        float scaleY = matrixValues[4];
        float offsetY = matrixValues[5];
        // Insets are image units, 0 until assigned, mapped as inset * scale + translation:
        // insetLeft 10, scale 2 and translate -30 give left -10; the int casts truncate toward
        // zero.
        return new Rect(
            (int) (this.insetLeft * scaleX + offsetX),
            (int) (this.insetTop * scaleY + offsetY),
            (int) (this.insetRight * scaleX + offsetX),
            (int) (this.insetBottom * scaleY + offsetY)
        );
    }
}
