/*
 * Draws a scrap bitmap through the activity's Matrix and drives panning, fling and tap-zoom
 * animation. All view state (scale, pivot, fling velocity, screen size, flags) lives in fields of
 * ScrapImageViewAct, not here. translateImage is where the matrix is rewritten: it applies
 * activity.scale, moves by a screen-pixel offset, clamps and centers, then asks for a redraw. run
 * animates by calling translateImage every 16 ms, either slowing a fling (redrawMode 2) or
 * stepping toward a zoom target (redrawMode 1), and onSizeChanged fits the image again whenever
 * the view size changes.
 */
package app.scrap.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import selronix.jp.papers.scrap.ScrapImageViewAct;

public final class ScrapImageView extends View implements Runnable {
    public final ScrapImageViewAct activity;
    /**
     * The first onDraw paints only the background and clears this flag, so the bitmap appears from
     * the second draw on.
     */
    public boolean initial = true;

    /**
     * Creates the activity's shared paints and resets its animation flags, so this must run before
     * run or onDraw use activity.paint. redrawMode starts at 2, the fling mode.
     */
    public ScrapImageView(ScrapImageViewAct activity, Context context, ScrapImageViewAct touchListener) {
        super(context);
        this.activity = activity;
        setFocusable(true);
        this.activity.paint = new Paint();
        this.activity.paint.setFilterBitmap(true);
        this.activity.overlayPaint = new Paint();
        this.activity.overlayPaint.setStyle(Paint.Style.FILL);
        // Alpha 150 of 255 gives a see-through dark gray overlay fill.
        this.activity.overlayPaint.setColor(Color.argb(150, 50, 50, 50));
        Paint blackPaint = new Paint();
        blackPaint.setColor(-16777216);
        Paint lightPaint = new Paint();
        lightPaint.setARGB(240, 235, 235, 235);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        this.activity.flingActive = false;
        this.activity.isScaling = false;
        this.activity.layoutPending = false;
        this.activity.isZooming = false;
        this.activity.redrawMode = 2;
        this.setOnTouchListener(touchListener);
    }

    // Applies the current scale around the focus point, moves by (dx, dy) and keeps the image within bounds
    public final synchronized void translateImage(float dx, float dy) {
        float[] values = new float[9];
        ScrapImageViewAct activity = this.activity;
        Matrix matrix = activity.matrix;
        matrix.getValues(values);
        // The pivot is taken relative to the current translation and divided by the current scale,
        // which gives it in image coordinates. preScale then multiplies by target/current, so the
        // matrix ends exactly at activity.scale; for example, current 1.0 and target 1.5 gives a
        // factor of 1.5.
        float pivotX = activity.pivotX - values[2];
        float currentScaleX = values[0];
        float pivotY = (activity.pivotY - values[5]) / currentScaleX;
        float scale = activity.scale;
        matrix.preScale(scale / currentScaleX, scale / values[4], pivotX / currentScaleX, pivotY);
        float translateScale = activity.scale;
        // Dividing by the scale turns dx and dy into screen pixels, because the translation is
        // applied in image space before scaling.
        matrix.preTranslate(dx / translateScale, dy / translateScale);
        matrix.getValues(values);
        float transX = values[2];
        // Horizontal limits hold only while zooming, flinging or laying out, so a plain drag may
        // pull the image past its edges. The minimum x is screenWidth - imageWidth*scale; for
        // example, width 1000 at scale 1 on a 720 view allows x from -280 to 0.
        if (transX > 0.0F) {
            if (activity.isScaling || activity.flingActive || activity.layoutPending) {
                values[2] = 0.0F;
                activity.flingX = 0.0F;
            }
        } else {
            float minX = -activity.imageWidth * activity.scale + activity.screenWidth;
            if (transX < minX && (activity.isScaling || activity.flingActive || activity.layoutPending)) {
                values[2] = minX;
                activity.flingX = 0.0F;
            }
        }

        // Vertical limits always apply, with a 50-pixel margin: the top edge can sit at most 50
        // below the view's top, and the bottom edge at most 50 above the view's bottom. Reaching a
        // limit also zeroes that axis's fling velocity.
        float transY = values[5];
        if (transY > 50.0F) {
            values[5] = 50.0F;
            activity.flingY = 0.0F;
        } else {
            float minY = -activity.imageHeight * activity.scale + activity.screenHeight - 50.0F;
            if (transY < minY) {
                values[5] = minY;
                activity.flingY = 0.0F;
            }
        }

        float imageWidth = activity.imageWidth;
        float currentScale = activity.scale;
        float scaledWidth = imageWidth * currentScale;
        float viewWidth = activity.screenWidth;
        // An image smaller than the view is centered; for example, scaled width 600 in a 720 view
        // gives x = 60. Horizontal centering waits for the same three flags, but vertical
        // centering does not. It runs after clamping, so it overrides the 50-pixel margin for
        // short images.
        if (scaledWidth <= viewWidth && (activity.isScaling || activity.flingActive || activity.layoutPending)) {
            values[2] = (viewWidth - scaledWidth) / 2.0F;
        }

        float scaledHeight = activity.imageHeight * currentScale;
        float viewHeight = activity.screenHeight;
        if (scaledHeight <= viewHeight) {
            values[5] = (viewHeight - scaledHeight) / 2.0F;
        }

        matrix.setValues(values);
        // postInvalidate may be called from any thread, which matters because translateImage is
        // reached from run's loops as well as from UI callbacks.
        this.postInvalidate();
    }

    @Override
    public final synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ScrapImageViewAct activity = this.activity;
        // loaded is true only while a draw runs; onSizeChanged polls it. onDraw and translateImage
        // both synchronize on this view, so a draw does not interleave with a matrix update.
        activity.loaded = true;
        float[] values = new float[9];
        activity.matrix.getValues(values);
        float transX = values[2];
        // Without a bitmap, or on the very first draw, only the tan background is painted.
        if (activity.bitmap != null && !initial) {
            canvas.save();
            if (transX > 0.0F) {
                if (!activity.isScaling && !activity.flingActive && !activity.layoutPending) {
                    canvas.drawRGB(211, 185, 156);
                }
            } else if (transX < -activity.imageWidth * activity.scale + activity.screenWidth && !activity.isScaling && !activity.flingActive && !activity.layoutPending) {
                canvas.drawRGB(211, 185, 156);
            }

            canvas.drawRGB(211, 185, 156);
            // concat maps the bitmap through the pan and zoom matrix, and the restore below undoes
            // it.
            canvas.concat(activity.matrix);
            Bitmap bitmap = activity.bitmap;
            if (bitmap != null) {
                Paint paint = activity.paint;
                if (paint != null) {
                    canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
                }
            }

            canvas.restore();
        } else {
            canvas.drawRGB(211, 185, 156);
            initial = false;
        }

        activity.loaded = false;
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        ScrapImageViewAct activity = this.activity;
        // Until a bitmap exists, only the size is recorded; ScrapImageLoadTask does the fitting
        // later.
        if (activity.bitmap == null) {
            activity.screenHeight = height;
            activity.screenWidth = width;
            return;
        }

        // Wait (at most 10 times) for a draw in progress to finish
        for (int attempt = 1; activity.loaded && attempt <= 10; attempt++) {
            // Each wait lasts 300 ms, so this waits about 3 s at most and then continues even if
            // the draw has not finished.
            try {
                Thread.sleep(300L);
            } catch (InterruptedException e) {
            }
        }

        int viewHeight = activity.screenHeight;
        int viewWidth = activity.screenWidth;
        if (viewHeight > viewWidth && height < width || viewHeight < viewWidth && height > width) {
            activity.screenHeight = height;
            activity.screenWidth = width;
        } else {
            activity.screenHeight = height;
            activity.screenWidth = width;
        }

        // This is checked before computeMinScale, so an image that was fully zoomed out stays
        // fully zoomed out at the new minimum, for example after a rotation. A zoomed-in image
        // keeps its scale unless that scale is now below the minimum.
        boolean atMinimumScale = activity.scale <= activity.minScaleHolder[0];

        activity.computeMinScale();
        if (activity.firstLayout) {
            activity.firstLayout = false;
            activity.scale = activity.minScaleHolder[0];
        }

        // layoutPending makes translateImage apply horizontal clamping and centering. Zeroing both
        // velocities ends a running fling loop at its next check.
        activity.layoutPending = true;
        activity.flingX = 0.0F;
        activity.flingY = 0.0F;
        float[] values = new float[9];
        activity.matrix.getValues(values);
        if (atMinimumScale) {
            activity.scale = activity.minScaleHolder[0];
        }

        float currentScale = activity.scale;
        float minScale = activity.minScaleHolder[0];
        if (currentScale < minScale) {
            activity.scale = minScale;
        }

        activity.touchState = 0;
        this.translateImage(0.0F, 0.0F);
        this.invalidate();
        activity.layoutPending = false;
    }

    @Override
    public final void run() {
        ScrapImageViewAct activity = this.activity;
        // Mode 2 runs a fling and mode 1 a tap zoom; any other value does nothing.
        byte mode = activity.redrawMode;
        if (mode != 1) {
            if (mode == 2) {
                // Bitmap filtering is turned off while animating and set back to activity.canDrag
                // afterwards.
                activity.paint.setFilterBitmap(false);
                activity.flingActive = true;

                // Decelerate the fling until it stops or is interrupted
                while (true) {
                    float velocityX = activity.flingX;
                    // The loop ends when both velocities reach zero or flingActive is cleared.
                    // Each 16 ms step multiplies the velocity by 0.97, and anything below 0.25
                    // snaps to 0; starting at 10 px per step, that takes 122 steps, about 2 s of
                    // sleeps.
                    if (velocityX == 0.0F && activity.flingY == 0.0F || !activity.flingActive) {
                        activity.paint.setFilterBitmap(activity.canDrag);
                        this.translateImage(0.0F, 0.0F);
                        activity.flingActive = false;
                        return;
                    }

                    float decayedX = activity.flingX = velocityX * 0.97F;
                    activity.flingY *= 0.97F;
                    if (Math.abs(decayedX) < 0.25F) {
                        activity.flingX = 0.0F;
                    }

                    if (Math.abs(activity.flingY) < 0.25F) {
                        activity.flingY = 0.0F;
                    }

                    this.translateImage(activity.flingX, activity.flingY);

                    try {
                        Thread.sleep(16L);
                    } catch (InterruptedException e) {
                    }
                }
            }
        } else {
            activity.paint.setFilterBitmap(false);
            // isScaling stops a second zoom from starting while one is running; in that case only
            // the final reset below runs.
            if (!activity.isScaling) {
                activity.isScaling = true;
                float startScale = activity.scale;
                float targetScale = activity.minScaleHolder[0];
                // With minimum scale m, the target cycles: below 1.5m it goes to 1.5m, from 1.5m
                // up to just under 2m it goes to 2m, and 2m or more returns to m. For example,
                // with m = 1: 1 → 1.5, 1.5 → 2, 2 → 1.
                float doubleScale = targetScale * 2.0F;
                // Steps through 1.5x and 2x of the minimum scale, then back to the minimum
                if (!(startScale >= doubleScale)) {
                    targetScale *= 1.5F;
                    if (startScale >= targetScale) {
                        targetScale = doubleScale;
                    }
                }

                int tapX = activity.rawX;
                activity.pivotX = tapX;
                int tapY = activity.rawY;
                activity.pivotY = tapY;
                float step;
                int direction;
                // Zooming in moves by 0.04 per step, while zooming out always takes 12 equal
                // steps. For 1 → 1.5, stepCount is 0.5/0.04 = 12.5; for 2 → 1 it is 12.
                if (startScale <= targetScale) {
                    step = 0.04F;
                    direction = 1;
                } else {
                    step = (startScale - targetScale) / 12.0F;
                    direction = -1;
                }

                float scaleStep = step * direction;
                float stepCount = (targetScale - startScale) / scaleStep;
                float stepX;
                float stepY;
                if (activity.imageLoaded) {
                    // Each step shifts the image by a share of the distance from the tap to the
                    // view center, so the tapped point drifts toward the center during the
                    // animation. Without imageLoaded there is no shift.
                    stepX = (activity.screenWidth / 2 - tapX) / stepCount;
                    stepY = (activity.screenHeight / 2 - tapY) / stepCount;
                } else {
                    stepY = 0.0F;
                    stepX = 0.0F;
                }

                // The loop stops before a step would overshoot, and the leftover is covered by
                // setting the scale to the exact target afterwards. Without canZoom the scale
                // jumps straight to the target and the image shifts by half of one step's offset.
                if (activity.canZoom) {
                    do {
                        activity.scale += scaleStep;
                        this.translateImage(stepX, stepY);

                        try {
                            Thread.sleep(16L);
                        } catch (InterruptedException e) {
                        }
                    } while (startScale <= targetScale
                            ? !(targetScale < activity.scale + scaleStep)
                            : !(targetScale > activity.scale + scaleStep));
                } else {
                    activity.scale = targetScale;
                    this.translateImage(stepX / 2.0F, stepY / 2.0F);
                }

                activity.scale = targetScale;
                this.translateImage(0.0F, 0.0F);
                activity.isScaling = false;
            }

            activity.isZooming = false;
            activity.paint.setFilterBitmap(activity.canDrag);
            this.translateImage(0.0F, 0.0F);
        }

    }
}
