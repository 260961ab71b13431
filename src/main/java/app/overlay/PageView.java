/*
 * Renders and animates the pages of a book viewer, keeping all its state on the BookViewerActivity
 * held in viewer. dragBy applies currentScale and a pan to viewer.imageMatrix, clamps the result
 * to the page or flags an over-drag through isHorizontalSwipe, and requests a redraw. onDraw
 * paints one portrait page or a landscape spread through that matrix, adding detail tiles,
 * overlays and indicators. run works on renderExecutor and plays the animation chosen by
 * renderMode, and several of those animations end in showNext, showPrevious or changePage.
 * changePage settles the new page, resets caches, starts preloads and stores the page; relayout
 * handles orientation flips, and shareClip exports the page.
 */
package app.overlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import selronix.jp.papers.viewer.ImageViewerAct;

import app.download.ScrapHelper;
import app.contents.ChapterInfo;
import app.contents.ContentInfo;
import app.contents.ImageSource;
import app.database.AppDatabaseHelper;
import app.legacy.LoggingUtils;
import app.gallelor.ViewerActionDialog;
import app.reader.ReaderUtils;
import app.util.HttpUtils;
import app.common.FileUtils;

/**
 * Besides viewer, the class holds no state of its own. Every flag, scale, page index and cache it
 * reads or writes lives on the activity, so the touch listener, the executors and this view
 * coordinate only through those shared fields. The Runnable side is what renderExecutor runs: set
 * viewer.renderMode first, then execute this instance.
 */
public final class PageView extends View implements Runnable {

    /**
     * The activity whose fields this view drives. Its fields are read and written both on the UI
     * thread and from run() on renderExecutor, so the order of steps depends on flags such as
     * isBusy, isSnapping, isFlipping and isDrawing.
     */
    public final BookViewerActivity viewer;

    /**
     * Only the activity's fields are prepared here. contentInfo and currentPage must already be
     * set for the placeholder bitmap to be built, and this must happen before the first onDraw,
     * which uses the paints and decodeOptions created below.
     */
    public PageView(BookViewerActivity activity, Context context, BookViewerActivity listener) {
        super(context);
        viewer = activity;
        // renderMode starts at 2, so a run() issued before any other mode is chosen plays the
        // fling animation.
        byte usePadding = 2;
        setFocusable(true);
        // Filtering smooths scaled page bitmaps; the animations in run() turn it off again when
        // they finish.
        viewer.bitmapPaint.setFilterBitmap(true);
        viewer.highlightPaint = new Paint();
        viewer.highlightPaint.setStyle(Paint.Style.FILL);
        // highlightPaint is dark gray at alpha 150, and drawIndicator uses it for the scroll bar.
        viewer.highlightPaint.setColor(Color.argb(150, 50, 50, 50));
        Paint p3 = new Paint();
        p3.setColor(Color.BLACK);
        Paint p4 = new Paint();
        p4.setARGB(240, 235, 235, 235);

        // decodeOptions is shared with getPageBitmap, so every page decode yields RGB_565, which
        // takes two bytes per pixel instead of the four of ARGB_8888.
        BitmapFactory.Options opts = (viewer.decodeOptions = new BitmapFactory.Options());
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // Every interaction flag starts false and every drag offset starts at zero, except
        // isReadyToLoad, which starts true.
        viewer.isLeftEdgeLocked = false;
        viewer.isSnapping = false;
        viewer.isZooming = false;
        viewer.isHorizontalSwipe = false;
        viewer.isReadyToLoad = true;
        viewer.isFlipping = false;
        viewer.forward = false;
        viewer.isBusy = false;
        viewer.isAnimating = false;
        viewer.dragOffsetX = 0;
        viewer.dragOffsetY = 0;
        viewer.dragBase = 0;
        viewer.clampY = 0;
        viewer.renderMode = usePadding;

        // Builds currentBitmap, the placeholder used while a page image is missing: a drawable
        // resource stretched to the current page's primary size. Any Throwable is swallowed. If
        // creating the bitmap itself failed, currentBitmap keeps its earlier value, and
        // drawPlaceholder skips drawing when that value is null or recycled.
        try {
            viewer.currentBitmap =
                    Bitmap.createBitmap(
                            viewer.contentInfo.pages.get(viewer.currentPage).imageSet.primary.width,
                            viewer.contentInfo.pages.get(viewer.currentPage).imageSet.primary.height,
                            opts.inPreferredConfig);
            Canvas canvas = new Canvas(viewer.currentBitmap);
            Bitmap placeholder = BitmapFactory.decodeResource(getResources(), 2131230890);
            canvas.drawBitmap(placeholder, new Rect(0, 0, placeholder.getWidth(), placeholder.getHeight()),
                    new RectF(0.0F,
                            0.0F,
                            viewer.contentInfo.pages.get(viewer.currentPage).imageSet.primary.width,
                            viewer.contentInfo.pages.get(viewer.currentPage).imageSet.primary.height),
                    new Paint());
        } catch (Throwable ignored) {
        }

        // Touches go to the third argument, not to handlers on this view.
        setOnTouchListener(listener);
    }

    /**
     * Renders the current page into a clipWidth by clipHeight RGB_565 bitmap and shares it as a
     * JPEG. touchMode 7 is set while it works, which makes dragBy skip all bounds checks and makes
     * onDraw skip both the black backdrop and the scroll indicator.
     */
    public final void shareClip(int clipWidth, int clipHeight) {
        viewer.touchMode = 7;
        Bitmap clip;
        try {
            // Allocation failure is reported on the UI thread: an Exception posts PageChangeTask
            // with code 2, and any other Throwable, such as OutOfMemoryError, posts code 3.
            // System.gc() then asks the runtime to reclaim memory before returning.
            clip = Bitmap.createBitmap(clipWidth, clipHeight, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            viewer.uiHandler.post(new PageChangeTask(this, 2));
            System.gc();
            return;
        } catch (Throwable e) {
            viewer.uiHandler.post(new PageChangeTask(this, 3));
            System.gc();
            return;
        }

        Canvas clipCanvas = new Canvas(clip);

        try {
            // drawPage paints the page unscaled at the clip's origin, so the clip size decides how
            // much of the page is captured. Any failure shows the same error string and abandons
            // the share.
            drawPage(clipCanvas);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(viewer, getResources().getString(2131623978), Toast.LENGTH_SHORT).show();
            return;
        } catch (Throwable e) {
            Toast.makeText(viewer, getResources().getString(2131623978), Toast.LENGTH_SHORT).show();
            return;
        }

        // The clip is written to one fixed path under contentDir, so each share overwrites the
        // previous file. The parent directory is created on demand.
        String imagePath = FileUtils.concat(new StringBuilder(), viewer.contentDir, "tmp/clip.jpg");
        File clipFile = new File(imagePath);

        File parentDir = clipFile.getParentFile();

        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(imagePath);

            if (clip != null) {
                // Quality 100 is the JPEG maximum. The finally block closes the stream and
                // recycles clip on every path, so the bitmap is released before the intent is
                // built and only the written file is shared.
                clip.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
            }
        } catch (Exception e) {
            Toast.makeText(viewer, getResources().getString(2131623978), Toast.LENGTH_SHORT).show();
            return;
        } catch (Throwable e) {
            Toast.makeText(viewer, getResources().getString(2131623978), Toast.LENGTH_SHORT).show();
            return;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }

            if (clip != null) {
                clip.recycle();
            }
        }

        // getUriForFile throws unless a FileProvider is declared for the package name with the
        // .fileprovider suffix. FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read that
        // content URI.
        Uri imageUri = FileProvider.getUriForFile(viewer, viewer.getPackageName() + ".fileprovider", new File(imagePath));
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra("android.intent.extra.STREAM", imageUri);
        // The text extra is mediaName and a space, then what FileUtils.concat builds from contents
        // and a space, then the current page's title.
        StringBuilder textBuilder = new StringBuilder();
        textBuilder.append(viewer.contentInfo.mediaName).append(" ");
        String shareText = FileUtils.concat(textBuilder, viewer.contentInfo.contents, " ");

        if (viewer.viewHeight < viewer.viewWidth && viewer.currentPage != 0) {
            viewer.contentInfo.pages.size();
        }

        shareIntent.putExtra("android.intent.extra.TEXT",
                shareText + viewer.contentInfo.pages.get(viewer.currentPage).title);

        try {
            // A null chooser title uses the system default. A failure to start the chooser is
            // ignored, and touchMode still returns to 0 afterwards.
            Intent chooser = Intent.createChooser(shareIntent, null);
            viewer.startActivity(chooser);
        } catch (Exception ignored) {
        }

        viewer.touchMode = 0;
    }

    /**
     * Pans by deltaX and deltaY screen pixels at viewer.currentScale around the pivot, then keeps
     * the page in view. It changes imageMatrix in place and ends with postInvalidate, so animation
     * threads can call it. dragBy(0, 0) is how the code re-applies the current scale and bounds
     * after other fields change.
     */
    public final void dragBy(float deltaX, float deltaY) {
        // Landscape uses the spread rules below. A square or portrait view takes the single-page
        // branch at the end.
        if (viewer.viewHeight < viewer.viewWidth) {
            Matrix vals = viewer.imageMatrix;
            // computePageIndexes gives the page indices of the spread's left and right halves,
            // with -1 for an empty half.
            int[] pageIndices = viewer.computePageIndexes();
            int leftPage = pageIndices[0];
            int rightPage = pageIndices[1];

            // Above zoomThreshold, a call without isZoomAnimating marks isZoomedIn. While a zoom
            // runs with isZoomAnimating set, pageWidth and pageHeight are reset to the spread size
            // and isZoomAnimating is cleared, so onDraw stops drawing tiles until run() sets the
            // flag again after the zoom.
            if (viewer.currentScale > BookViewerActivity.zoomThreshold) {
                if (!viewer.isZoomAnimating) {
                    viewer.isZoomedIn = true;
                } else if (viewer.isZooming) {
                    // The spread is twice a part's width. With one half missing, the present page
                    // sizes it. With both halves present, the left page's width is used with the
                    // taller of the two heights; for example, heights 1200 and 1180 give 1200.
                    if (leftPage == -1) {
                        viewer.pageWidth =
                                (viewer.contentInfo.pages.get(rightPage).imageSet.parts.width
                                        * 2);
                        viewer.pageHeight =
                                viewer.contentInfo.pages.get(rightPage).imageSet.parts.height;
                    } else if (rightPage == -1) {
                        viewer.pageWidth =
                                (viewer.contentInfo.pages.get(leftPage).imageSet.parts.width
                                        * 2);
                        viewer.pageHeight =
                                viewer.contentInfo.pages.get(leftPage).imageSet.parts.height;
                    } else {
                        viewer.pageWidth =
                                (viewer.contentInfo.pages.get(leftPage).imageSet.parts.width
                                        * 2);
                        viewer.pageHeight =
                                Math.max(viewer.contentInfo.pages.get(leftPage).imageSet.parts.height,
                                        viewer.contentInfo.pages.get(rightPage).imageSet.parts.height);
                    }

                    viewer.isZoomAnimating = false;
                    viewer.isZoomedIn = true;
                }
            } else if (viewer.isZoomAnimating) {

                if (leftPage == -1) {
                    viewer.pageWidth =
                            (viewer.contentInfo.pages.get(rightPage).imageSet.parts.width
                                    * 2);
                    viewer.pageHeight =
                            viewer.contentInfo.pages.get(rightPage).imageSet.parts.height;
                } else if (rightPage == -1) {
                    viewer.pageWidth =
                            (viewer.contentInfo.pages.get(leftPage).imageSet.parts.width
                                    * 2);
                    viewer.pageHeight =
                            viewer.contentInfo.pages.get(leftPage).imageSet.parts.height;
                } else {

                    viewer.pageWidth =
                            (viewer.contentInfo.pages.get(leftPage).imageSet.parts.width
                                    * 2);
                    viewer.pageHeight =
                            Math.max(viewer.contentInfo.pages.get(leftPage).imageSet.parts.height,
                                    viewer.contentInfo.pages.get(rightPage).imageSet.parts.height);
                }

                viewer.isZoomAnimating = false;
            }

            // Matrix values use the standard Android layout: index 0 is scale X, 2 is translate X,
            // 4 is scale Y and 5 is translate Y.
            float[] matrixVals = new float[9];
            vals.getValues(matrixVals);
            // The pivot is converted to page units. preScale by currentScale divided by the
            // current scale then brings the matrix to exactly currentScale while that pivot stays
            // fixed on screen. Example: going from scale 1 to 2 with the pivot at 500 and
            // translation 0 keeps page point 500 at screen 500, so the translation becomes -500.
            float centerOffsetX = (viewer.pivotX - matrixVals[2]) / matrixVals[0];
            float centerOffsetY = (viewer.pivotY - matrixVals[5]) / matrixVals[0];
            vals.preScale(viewer.currentScale / matrixVals[0],
                    viewer.currentScale / matrixVals[4],
                    centerOffsetX,
                    centerOffsetY);
            // preTranslate works in page units, so dividing by currentScale turns the screen delta
            // into page units. At scale 2, a 10 px drag translates 5 units, which is 10 px on
            // screen.
            vals.preTranslate(deltaX / viewer.currentScale, deltaY / viewer.currentScale);
            vals.getValues(matrixVals);
            // pageW and pageH are the spread's on-screen size at the new scale, and the checks
            // below compare the translation against them.
            float pageW = viewer.pageWidth * viewer.currentScale;
            float pageH = viewer.pageHeight * viewer.currentScale;

            if (viewer.touchMode != 7) {
                // isHorizontalSwipe is recomputed on each call. Every branch below uses the same
                // test when the page passes an edge. If no zoom is running, isLeftEdgeLocked and
                // isBusy are unset and touchMode is not 6, the over-drag is allowed and reported
                // through isHorizontalSwipe. Otherwise the translation is pinned to that edge and
                // horizontal velocity stops.
                viewer.isHorizontalSwipe = false;

                // Clamp to page boundaries based on reading direction
                if (viewer.currentPage == 0 && viewer.contentInfo.hasLinks) {

                    // Page 0 with hasLinks is shown alone in one half of the spread. When that
                    // half fits the view it must sit centred. With binding 1 this is the left
                    // half: view 1000 and pageW 1200 give x 200. Otherwise it is the right half:
                    // (1000 - 1800) / 2 gives -400, so the right half spans 200 to 800.
                    if (pageW / 2.0F < viewer.viewWidth) {

                        if (viewer.contentInfo.binding.equals("1")) {
                            float centerX = (viewer.viewWidth - pageW / 2.0F) / 2.0F;
                            if (matrixVals[2] != centerX) {
                                if (!viewer.isZooming
                                        && !viewer.isLeftEdgeLocked
                                        && !viewer.isBusy
                                        && viewer.touchMode != 6) {
                                    viewer.isHorizontalSwipe = true;
                                } else {
                                    matrixVals[2] = centerX;
                                    viewer.velocityX = 0.0F;
                                }
                            }
                        } else {
                            float centerX = (viewer.viewWidth - 3.0F * pageW / 2.0F) / 2.0F;
                            if (matrixVals[2] != centerX) {
                                if (!viewer.isZooming
                                        && !viewer.isLeftEdgeLocked
                                        && !viewer.isBusy
                                        && viewer.touchMode != 6) {
                                    viewer.isHorizontalSwipe = true;
                                } else {
                                    matrixVals[2] = centerX;
                                    viewer.velocityX = 0.0F;
                                }
                            }
                        }
                    } else if (viewer.contentInfo.binding.equals("1")) {

                        // When the half is wider than the view, binding 1 keeps the left half's
                        // edges outside the view, so x stays between -pageW / 2 + viewWidth and 0.
                        // For pageW 2400 and view 1000 that is -200 to 0. The other binding keeps
                        // the right half covering the view, from -pageW + viewWidth up to -pageW /
                        // 2, which is -1400 to -1200 for the same numbers.
                        if (matrixVals[2] > 0.0F) {
                            if (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy
                                    && viewer.touchMode != 6) {
                                viewer.isHorizontalSwipe = true;
                            } else {
                                matrixVals[2] = 0.0F;
                                viewer.velocityX = 0.0F;
                            }
                        } else if (matrixVals[2] < -pageW / 2.0F + viewer.viewWidth) {
                            if (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy
                                    && viewer.touchMode != 6) {
                                viewer.isHorizontalSwipe = true;
                            } else {
                                matrixVals[2] = -pageW / 2.0F + viewer.viewWidth;
                                viewer.velocityX = 0.0F;
                            }
                        }
                    } else if (matrixVals[2] > -pageW / 2.0F) {
                        if (!viewer.isZooming
                                && !viewer.isLeftEdgeLocked
                                && !viewer.isBusy
                                && viewer.touchMode != 6) {
                            viewer.isHorizontalSwipe = true;
                        } else {
                            matrixVals[2] = -pageW / 2.0F;
                            viewer.velocityX = 0.0F;
                        }
                    } else if (matrixVals[2] < -pageW + viewer.viewWidth) {
                        if (!viewer.isZooming
                                && !viewer.isLeftEdgeLocked
                                && !viewer.isBusy
                                && viewer.touchMode != 6) {
                            viewer.isHorizontalSwipe = true;
                        } else {
                            matrixVals[2] = -pageW + viewer.viewWidth;
                            viewer.velocityX = 0.0F;
                        }
                    }
                } else if (rightPage == -1) {

                    // With only a left page, the spread must at least fill the view. The left
                    // half's edges are tested against the view, and x above 0 or below -pageW / 2
                    // + viewWidth counts as passing an edge.
                    if (pageW >= viewer.viewWidth && pageW / 2.0F < viewer.viewWidth) {
                        if (matrixVals[2] > 0.0F) {
                            if (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy
                                    && viewer.touchMode != 6) {
                                viewer.isHorizontalSwipe = true;
                            } else {
                                matrixVals[2] = 0.0F;
                                viewer.velocityX = 0.0F;
                            }
                        } else if (matrixVals[2] < -pageW / 2.0F + viewer.viewWidth) {
                            if (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy
                                    && viewer.touchMode != 6) {
                                viewer.isHorizontalSwipe = true;
                            } else {
                                matrixVals[2] = 0.0F;
                                viewer.velocityX = 0.0F;
                            }
                        }
                    } else if (pageW / 2.0F >= viewer.viewWidth) {
                        if (matrixVals[2] > 0.0F) {
                            if (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy
                                    && viewer.touchMode != 6) {
                                viewer.isHorizontalSwipe = true;
                            } else {
                                matrixVals[2] = 0.0F;
                                viewer.velocityX = 0.0F;
                            }
                        } else if (matrixVals[2] < -pageW / 2.0F + viewer.viewWidth) {
                            if (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy
                                    && viewer.touchMode != 6) {
                                viewer.isHorizontalSwipe = true;
                            } else {
                                matrixVals[2] = -pageW / 2.0F + viewer.viewWidth;
                                viewer.velocityX = 0.0F;
                            }
                        }
                    }
                } else if (leftPage == -1) {

                    // With only a right page, the right half's edges are tested. While that half
                    // is narrower than the view, any x other than -pageW + viewWidth passes an
                    // edge. Once the half is wider, x must stay between -pageW + viewWidth and
                    // -pageW / 2.
                    if (pageW >= viewer.viewWidth && pageW / 2.0F < viewer.viewWidth) {

                        if (matrixVals[2] > -pageW + viewer.viewWidth) {
                            if (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy
                                    && viewer.touchMode != 6) {
                                viewer.isHorizontalSwipe = true;
                            } else {
                                matrixVals[2] = -pageW + viewer.viewWidth;
                                viewer.velocityX = 0.0F;
                            }
                        } else if (matrixVals[2] < -pageW + viewer.viewWidth) {
                            if (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy
                                    && viewer.touchMode != 6) {
                                viewer.isHorizontalSwipe = true;
                            } else {
                                matrixVals[2] = -pageW + viewer.viewWidth;
                                viewer.velocityX = 0.0F;
                            }
                        }
                    } else if (pageW / 2.0F >= viewer.viewWidth) {
                        if (matrixVals[2] > -pageW / 2.0F) {
                            if (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy
                                    && viewer.touchMode != 6) {
                                viewer.isHorizontalSwipe = true;
                            } else {
                                matrixVals[2] = -pageW / 2.0F;
                                viewer.velocityX = 0.0F;
                            }
                        } else if (matrixVals[2] < -pageW + viewer.viewWidth) {
                            if (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy
                                    && viewer.touchMode != 6) {
                                viewer.isHorizontalSwipe = true;
                            } else {
                                matrixVals[2] = -pageW + viewer.viewWidth;
                                viewer.velocityX = 0.0F;
                            }
                        }
                    }
                } else if (matrixVals[2] > 0.0F) {
                    if (!viewer.isZooming
                            && !viewer.isLeftEdgeLocked
                            && !viewer.isBusy
                            && viewer.touchMode != 6) {
                        viewer.isHorizontalSwipe = true;
                    } else {
                        matrixVals[2] = 0.0F;
                        viewer.velocityX = 0.0F;
                    }
                } else if (matrixVals[2] < -pageW + viewer.viewWidth) {
                    if (!viewer.isZooming
                            && !viewer.isLeftEdgeLocked
                            && !viewer.isBusy
                            && viewer.touchMode != 6) {
                        viewer.isHorizontalSwipe = true;
                    } else {
                        matrixVals[2] = -pageW + viewer.viewWidth;
                        viewer.velocityX = 0.0F;
                    }
                }

                // Vertical bounds are clamped and never reported as a swipe: y stays between
                // -pageH + viewHeight and 0.
                if (matrixVals[5] > 0.0F) {
                    matrixVals[5] = 0.0F;
                    viewer.velocityY = 0.0F;
                } else if (matrixVals[5] < -pageH + viewer.viewHeight) {
                    matrixVals[5] = -pageH + viewer.viewHeight;
                    viewer.velocityY = 0.0F;
                }

                // A spread narrower than the view is centred unless the over-drag is allowed, and
                // edgeOnlyMode also forces centring. For example, view 1000 and pageW 800 give x
                // 100. Page 0 with hasLinks is excluded because its centring was handled above.
                if (viewer.currentPage != 0 || !viewer.contentInfo.hasLinks) {
                    if (pageW < viewer.viewWidth) {
                        if (!viewer.isZooming
                                && !viewer.isLeftEdgeLocked
                                && !viewer.isBusy
                                && viewer.touchMode != 6
                                && !viewer.edgeOnlyMode) {
                            viewer.isHorizontalSwipe = true;
                        } else {
                            matrixVals[2] = (viewer.viewWidth - pageW) / 2.0F;
                        }
                    }
                }

                // A spread shorter than the view sticks to the top in landscape, while the
                // single-page branch centres it vertically.
                if (pageH < viewer.viewHeight) {
                    matrixVals[5] = 0.0F;
                }
            }

            // Writing the values back replaces the whole matrix, including any translation pinned
            // above.
            vals.setValues(matrixVals);
        } else {
            // Portrait and square views use the same zoom flag handling and pivot scaling but
            // leave pageWidth and pageHeight unchanged.
            Matrix matrix = viewer.imageMatrix;
            if (viewer.currentScale > BookViewerActivity.zoomThreshold) {
                if (!viewer.isZoomAnimating) {
                    viewer.isZoomedIn = true;
                } else if (viewer.isZooming) {
                    viewer.isZoomAnimating = false;
                    viewer.isZoomedIn = true;
                }
            } else if (viewer.isZoomAnimating) {
                viewer.isZoomAnimating = false;
            }

            float[] values = new float[9];
            matrix.getValues(values);

            float centerX = (viewer.pivotX - values[2]) / values[0];
            float centerY = (viewer.pivotY - values[5]) / values[0];
            matrix.preScale(viewer.currentScale / values[0],
                    viewer.currentScale / values[4],
                    centerX,
                    centerY);
            matrix.preTranslate(deltaX / viewer.currentScale, deltaY / viewer.currentScale);
            matrix.getValues(values);

            if (viewer.touchMode != 7) {
                viewer.isHorizontalSwipe = false;

                // Single-page bounds keep x between -pageWidth times scale plus viewWidth and 0,
                // with the same swipe-or-pin test as the spread.
                if (values[2] > 0.0F) {
                    if (!viewer.isZooming
                            && !viewer.isLeftEdgeLocked
                            && !viewer.isBusy
                            && viewer.touchMode != 6) {
                        viewer.isHorizontalSwipe = true;
                    } else {
                        values[2] = 0.0F;
                        viewer.velocityX = 0.0F;
                    }
                } else if (values[2] < -viewer.pageWidth * viewer.currentScale + viewer.viewWidth) {
                    if (!viewer.isZooming
                            && !viewer.isLeftEdgeLocked
                            && !viewer.isBusy
                            && viewer.touchMode != 6) {
                        viewer.isHorizontalSwipe = true;
                    } else {
                        values[2] = -viewer.pageWidth * viewer.currentScale + viewer.viewWidth;
                        viewer.velocityX = 0.0F;
                    }
                }

                if (values[5] > 0.0F) {
                    values[5] = 0.0F;
                    viewer.velocityY = 0.0F;
                } else if (values[5] < -viewer.pageHeight * viewer.currentScale + viewer.viewHeight) {
                    values[5] = -viewer.pageHeight * viewer.currentScale + viewer.viewHeight;
                    viewer.velocityY = 0.0F;
                }

                float scaledWidth = viewer.pageWidth * viewer.currentScale;
                if (scaledWidth < viewer.viewWidth) {
                    if (!viewer.isZooming
                            && !viewer.isLeftEdgeLocked
                            && !viewer.isBusy
                            && viewer.touchMode != 6
                            && !viewer.edgeOnlyMode) {
                        viewer.isHorizontalSwipe = true;
                    } else {
                        values[2] = (viewer.viewWidth - scaledWidth) / 2.0F;
                    }
                }

                // A page shorter than the view is centred vertically; for example, view 1600 and a
                // scaled height of 1200 give y 200.
                if (viewer.pageHeight * viewer.currentScale < viewer.viewHeight) {
                    values[5] = (viewer.viewHeight - viewer.pageHeight * viewer.currentScale) / 2.0F;
                }
            }

            matrix.setValues(values);
        }

        // postInvalidate may be called from any thread, and run() uses that when it calls this
        // method from renderExecutor.
        postInvalidate();
    }

    /**
     * Draws only the current page, unscaled at the origin, and ignores imageMatrix; shareClip uses
     * it. If the asset is not ready or no usable bitmap is returned, the placeholder is stretched
     * over the canvas clip size, which also sets slotBusy[0].
     */
    public final void drawPage(Canvas canvas) {
        Rect canvasBounds = new Rect();
        canvas.getClipBounds(canvasBounds);
        int canvasWidth = canvasBounds.right - canvasBounds.left;
        int canvasHeight = canvasBounds.bottom - canvasBounds.top;

        if (viewer.contentLoader.assetReady[viewer.currentPage]) {
            Bitmap bmp = getPageBitmap(viewer.currentPage, true);

            if (bmp == null || bmp.isRecycled()) {
                drawPlaceholder(canvas, 0.0F, (float) canvasWidth, (float) canvasHeight, true);
                return;
            }

            canvas.drawBitmap(bmp, 0.0F, 0.0F, viewer.bitmapPaint);
        } else {
            drawPlaceholder(canvas, 0.0F, (float) canvasWidth, (float) canvasHeight, true);
        }
    }

    /**
     * Stretches currentBitmap over [left, right] × [0, bottom] in page coordinates.
     * slotBusy[0] records the current page and [1] the other half of a spread; onDraw
     * passes showCurrent as isLeftSide. Without a usable placeholder nothing is drawn, but index 0
     * is still set.
     */
    public final void drawPlaceholder(Canvas canvas, float left, float right, float bottom,
            boolean isLeftSide) {

        Paint paint = new Paint();

        if (viewer.currentBitmap != null && !viewer.currentBitmap.isRecycled()) {
            // Draw thumbnail scaled to target area
            Rect src = new Rect(0, 0, viewer.currentBitmap.getWidth(),
                    viewer.currentBitmap.getHeight());
            RectF dst = new RectF(left, 0.0F, right, bottom);
            // The whole placeholder is stretched into the target area, so its aspect ratio follows
            // that area, not the bitmap.
            canvas.drawBitmap(viewer.currentBitmap, src, dst, paint);

            if (isLeftSide) {
                viewer.slotBusy[0] = true;
            } else {
                viewer.slotBusy[1] = true;
            }
        } else {
            viewer.slotBusy[0] = true;
        }
    }

    /**
     * Draws a vertical scroll bar at the right edge in screen coordinates. It appears only while
     * the zoom is beyond the current page's fit scale and the scaled page is taller than the view.
     */
    public final void drawIndicator(Canvas canvas) {

        if (viewer.currentScale <= viewer.pageScales[viewer.currentPage]) {
            return;
        }

        float[] mtxVals = new float[9];
        viewer.imageMatrix.getValues(mtxVals);
        float scaleX = mtxVals[0];
        float transY = mtxVals[5];
        // The height comes from the matrix's own scale, so it matches what dragBy last applied
        // rather than a currentScale that an animation may have moved on from.
        float scaledPageHeight = viewer.pageHeight * scaleX;

        if (viewer.viewHeight < viewer.viewWidth) {
            int page = viewer.currentPage;
            ContentInfo info = viewer.contentInfo;
            if ((page != 0 || !info.hasLinks) && (page != 1 || !info.hasLinks) && (page != 0 || info.isFree)
                    && (page != info.pages.size() - 1 || !info.hasLinks || info.pages.size() % 2 != 1)
                    && viewer.currentPage == 0) {
                if (info.hasLinks && info.pages.size() % 2 == 0) {
                    boolean free = viewer.contentInfo.isFree;
                }
            }
        }

        // Scroll indicator rectangle
        float viewH = viewer.viewHeight;
        if (scaledPageHeight - viewH > 0.0F) {
            // The bar's length is the visible fraction of the page, viewH squared divided by
            // scaledPageHeight. Its top follows transY / (viewH - scaledPageHeight), which runs
            // from 0 at the top to 1 at the bottom. Example: viewH 1000, scaled height 4000 and
            // transY -1500 give a 250 px bar whose top is at 750 times 0.5, which is 375.
            float indicatorHeight = viewH / (scaledPageHeight / viewH);
            int right = viewer.viewWidth;
            int indicatorTop = (int) ((viewH - indicatorHeight) * (transY / (viewH - scaledPageHeight)));
            // The bar is 7 px wide against the right edge, with 10 px corner radii, drawn in
            // highlightPaint.
            canvas.drawRoundRect(new RectF(right - 7, indicatorTop, right, (int) indicatorHeight + indicatorTop),
                    10.0F, 10.0F, viewer.highlightPaint);
        }
    }

    /**
     * Returns the reduced whole-page bitmap for pageIndex. It tries, in order, BitmapCache by file
     * path, the bytes in pageImages when pageLoaded is set, and then, only when isPartialWindow is
     * true, the file itself. The placeholder is the fallback, so the result is null only when
     * currentBitmap is null; callers still test it for recycling before drawing.
     */
    public final Bitmap getPageBitmap(int pageIndex, boolean isPartialWindow) {
        // The cache key is the path of the page's first primary image in the idt folder under
        // contentDir, which is also the file read below.
        String fullPath = viewer.contentDir + "idt/"
                + ((ImageSource) ((ArrayList) viewer.contentInfo.pages.get(pageIndex).imageSet.primary.images)
                .get(0)).fileName;
        Bitmap cached = BitmapCache.getBitmap(fullPath);

        if (cached != null && !cached.isRecycled()) {
            return cached;
        }

        Bitmap resultBitmap = null;
        // Nothing is decoded until contentLoader reports the page's asset ready; before that the
        // placeholder is returned.
        if (viewer.contentLoader.assetReady[pageIndex]) {
            if (viewer.pageLoaded[pageIndex]) {
                try {
                    byte[] data = viewer.pageImages[pageIndex];
                    // decodeOptions forces RGB_565. The decoded image is copied into a mutable
                    // RGB_565 bitmap and the original is recycled. Any failure, including
                    // OutOfMemoryError, leaves resultBitmap null and falls through to the file
                    // path.
                    Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, viewer.decodeOptions);
                    Bitmap copy = decoded.copy(Bitmap.Config.RGB_565, true);

                    // Recycle the original to free native memory immediately
                    try {
                        decoded.recycle();
                    } catch (Exception ignored) {
                    }

                    resultBitmap = copy;
                } catch (Throwable ignored) {
                }
            }

            // onDraw passes false while isSnapping, so decoding from disk is skipped during snaps
            // and the placeholder is returned for pages not yet in memory.
            if (resultBitmap == null && isPartialWindow) {
                try {
                    // The file is decoded through LoggingUtils with the same options, then copied
                    // and the decoded bitmap released, as above.
                    Bitmap fileBitmap = LoggingUtils.decodeObfuscatedBitmap(fullPath, viewer.decodeOptions);
                    resultBitmap = fileBitmap.copy(Bitmap.Config.RGB_565, true);
                    fileBitmap.recycle();
                } catch (Throwable ignored) {
                }
            }
        }

        // Only real page images are cached, not the placeholder, so a later call can still find
        // the proper image.
        if (resultBitmap != null) {
            BitmapCache.putBitmap(fullPath, resultBitmap);
        }

        return resultBitmap == null ? viewer.currentBitmap : resultBitmap;
    }

    /**
     * Chooses the page after the current one and turns to it with swipe 2. Binding 1 counts upward
     * and any other binding counts downward. Portrait steps by one and wraps at either end.
     * Landscape steps by spread: from page 0 the next is 1, from page 1 with hasLinks it is 2, and
     * otherwise it moves by two.
     */
    public final void showNext() {
        int nextPage = -1;
        if (viewer.contentInfo.binding.equals("1")) {
            if (viewer.viewHeight >= viewer.viewWidth) {
                nextPage = viewer.currentPage + 1;
                if (nextPage > viewer.contentInfo.pages.size() - 1) {
                    nextPage = 0;
                }
            } else if (viewer.currentPage < viewer.pendingAction) {
                if (viewer.currentPage == 0) {
                    nextPage = 1;
                } else if (viewer.currentPage == 1
                        && viewer.contentInfo.hasLinks) {
                    nextPage = 2;
                } else {
                    nextPage = viewer.currentPage + 2;
                }
            } else if (!viewer.contentInfo.isFree) {
                nextPage = 0;
            } else {
                nextPage = 1;
            }
        } else if (viewer.viewHeight >= viewer.viewWidth) {
            nextPage = viewer.currentPage - 1;
            if (nextPage < 0) {
                nextPage = viewer.contentInfo.pages.size() - 1;
            }
        } else if (viewer.currentPage == 0) {
            nextPage = viewer.pendingAction;
        } else if (viewer.currentPage == 1) {
            if (!viewer.contentInfo.isFree) {
                nextPage = 0;
            } else {
                nextPage = viewer.pendingAction;
            }
        } else if (viewer.currentPage == 2) {
            if (!viewer.contentInfo.hasLinks) {
                nextPage = 0;
            } else {
                nextPage = 1;
            }
        } else {
            nextPage = viewer.currentPage - 2;
        }
        changePage(viewer.currentPage, nextPage, 2);
    }

    /**
     * Mirrors showNext: binding 1 walks downward and the other binding upward, using the same
     * landscape rules with pendingAction as the wrap target. The turn uses swipe 1.
     */
    public final void showPrevious() {
        int prevPage = -1;
        if (viewer.contentInfo.binding.equals("1")) {
            if (viewer.viewHeight >= viewer.viewWidth) {
                prevPage = viewer.currentPage - 1;
                if (prevPage < 0) {
                    prevPage = viewer.contentInfo.pages.size() - 1;
                }
            } else if (viewer.currentPage == 0) {
                prevPage = viewer.pendingAction;
            } else if (viewer.currentPage == 1) {
                if (!viewer.contentInfo.isFree) {
                    prevPage = 0;
                } else {
                    prevPage = viewer.pendingAction;
                }
            } else if (viewer.currentPage == 2) {
                if (!viewer.contentInfo.hasLinks) {
                    prevPage = 0;
                } else {
                    prevPage = 1;
                }
            } else {
                prevPage = viewer.currentPage - 2;
            }
        } else if (viewer.viewHeight >= viewer.viewWidth) {
            prevPage = viewer.currentPage + 1;
            if (prevPage > viewer.contentInfo.pages.size() - 1) {
                prevPage = 0;
            }
        } else if (viewer.currentPage < viewer.pendingAction) {
            if (viewer.currentPage == 0) {
                prevPage = 1;
            } else if (viewer.currentPage == 1
                    && viewer.contentInfo.hasLinks) {
                prevPage = 2;
            } else {
                prevPage = viewer.currentPage + 2;
            }
        } else if (!viewer.contentInfo.isFree) {
            prevPage = 0;
        } else {
            prevPage = 1;
        }
        changePage(viewer.currentPage, prevPage, 1);
    }

    /**
     * Turns from oldPage to targetPage. swipe picks the slide: 0 none, 1 from the right edge,
     * anything else from the left. viewer must be an ImageViewerAct or the cast throws. In
     * landscape currentPage ends on the first index of the spread, which can differ from
     * targetPage. run() calls this on renderExecutor; the slide blocks the calling thread for ten 16
     * ms frames.
     */
    public final void changePage(int oldPage, int targetPage, int swipe) {
        // pendingDirection is stored first, so it holds the requested direction even when the
        // method returns early for a paid page.
        viewer.pendingDirection = swipe;
        ImageViewerAct act = (ImageViewerAct) viewer;
        // resumeTime marks when reading of the shown page began. It is set here only while still
        // 0, and relayout resets it.
        if (act.resumeTime == 0L) {
            act.resumeTime = System.currentTimeMillis();
        }

        // Reading time is logged for the page being left unless the target is the page already
        // shown. A turn to the same page, such as run() case 4 makes after a cancelled flip, logs
        // nothing.
        int shownPage = act.currentPage;
        if (shownPage != targetPage) {
            act.logReadingTime(shownPage);
        }

        // Audio that is playing is stopped and released before the turn. An IllegalStateException
        // from release leaves mediaPlayer set.
        MediaPlayer player = act.mediaPlayer;
        if (player != null && player.isPlaying()) {
            act.mediaPlayer.stop();

            try {
                act.mediaPlayer.release();
                act.mediaPlayer = null;
            } catch (IllegalStateException ignored) {
            }
        }

        // When a media controller exists, PageLoadTask with code 4 is posted to the UI thread.
        try {
            if (act.mediaController != null) {
                Handler handler = act.uiHandler;
                if (handler != null) {
                    handler.post(new PageLoadTask(act, 4));
                }
            }
        } catch (IllegalStateException ignored) {
        }

        // A paid target page, with a network connection and isSinglePage unset, is checked through
        // getPageMode for the content. A mode other than 1 shows a progress message, starts
        // ScrapHelper in the background with a ViewerActionDialog for targetPage, and returns
        // before anything else changes, so the page does not turn here. Mode 1 sets isSinglePage,
        // which skips this check for later paid pages.
        if (act.contentInfo.pages.get(targetPage).paid
                && HttpUtils.isNetworkConnected(act.getApplicationContext())
                && !act.isSinglePage) {
            act.getApplicationContext();
            if (act.getPageMode(act.contentInfo.mediaCode) != 1) {
                act.postProgress(act.getResources().getString(2131624050));
                ScrapHelper.runInBackground(
                        act.getApplicationContext(),
                        act,
                        act.uiHandler,
                        act.contentInfo.mediaCode,
                        act.appComponent,
                        true,
                        new ViewerActionDialog(act, targetPage));
                return;
            }
            act.isSinglePage = true;
        }

        // Any open overlay or pending hit belongs to the old page and is dropped.
        viewer.pendingHit = null;
        viewer.isOverlayOpen = false;

        // Hit data is prepared for the target page. In landscape and square views it is also
        // prepared for the other half of that page's spread.
        if (viewer.viewHeight > viewer.viewWidth) {
            viewer.prepareHitCache(targetPage);
        } else {
            viewer.prepareHitCache(targetPage);
            viewer.prepareHitCache(viewer.adjacentPageIndex(targetPage));
        }

        // Clearing pageLoaded stops getPageBitmap from decoding pageImages bytes from before the
        // turn until they are marked loaded again.
        for (int pageIdx = 0; pageIdx < viewer.contentInfo.pages.size(); ++pageIdx) {
            viewer.pageLoaded[pageIdx] = false;
        }

        // Recalculate page dimensions for target page
        if (viewer.viewHeight < viewer.viewWidth) {
            // Landscape doubles the part width for the spread; for example, a part 800 wide gives
            // pageWidth 1600.
            viewer.pageWidth = viewer.contentInfo.pages.get(targetPage).imageSet.parts.width * 2;
            viewer.pageHeight = viewer.contentInfo.pages.get(targetPage).imageSet.parts.height;
        } else {
            viewer.pageWidth = viewer.contentInfo.pages.get(targetPage).imageSet.parts.width;
            viewer.pageHeight = viewer.contentInfo.pages.get(targetPage).imageSet.parts.height;
        }

        float[] v = new float[9];
        viewer.imageMatrix.getValues(v);

        // With keepScreenOn, the zoom is carried over with two exceptions. A zoom equal to the old
        // page's fit scale becomes the new page's fit, and a zoom below the new fit is raised to
        // it. Example with fits 0.5 and 0.6: a zoom of 1.2 stays 1.2, and a zoom of 0.5 becomes
        // 0.6.
        if (viewer.keepScreenOn) {
            if (viewer.pageScales[oldPage] == viewer.currentScale) {
                viewer.currentScale = viewer.pageScales[targetPage];
                v[0] = viewer.pageScales[targetPage];
                v[4] = viewer.pageScales[targetPage];
            } else if (viewer.currentScale < viewer.pageScales[targetPage]) {
                viewer.currentScale = viewer.pageScales[targetPage];
                v[0] = viewer.pageScales[targetPage];
                v[4] = viewer.pageScales[targetPage];
            }
        } else {
            // Without keepScreenOn, every turn resets to the target's fit scale. The array v
            // carries these scales and is written back below with a new translation.
            viewer.currentScale = viewer.pageScales[targetPage];
            v[0] = viewer.pageScales[targetPage];
            v[4] = viewer.pageScales[targetPage];
            if (viewer.viewHeight < viewer.viewWidth) {
                viewer.pageWidth = viewer.contentInfo.pages.get(targetPage).imageSet.parts.width * 2;
                viewer.pageHeight = viewer.contentInfo.pages.get(targetPage).imageSet.parts.height;
            } else {
                viewer.pageWidth = viewer.contentInfo.pages.get(targetPage).imageSet.parts.width;
                viewer.pageHeight = viewer.contentInfo.pages.get(targetPage).imageSet.parts.height;
            }
        }

        // In landscape, currentPage is normalised to the first index of its spread. Examples: with
        // hasLinks, target 5 gives 4; without hasLinks, target 4 gives 3 and 5 stays 5; target 0
        // with isFree gives the last page. Square views take the landscape path, because the test
        // requires the view to be strictly taller than wide.
        if (viewer.viewHeight > viewer.viewWidth) {
            viewer.currentPage = targetPage;
        } else if (targetPage == 0) {
            if (viewer.contentInfo.isFree) {
                viewer.currentPage = viewer.contentInfo.pages.size() - 1;
            } else {
                viewer.currentPage = targetPage;
            }
        } else if (targetPage == 1 && viewer.contentInfo.hasLinks) {
            viewer.currentPage = targetPage;
        } else if (viewer.contentInfo.hasLinks) {
            if (targetPage % 2 == 0) {
                viewer.currentPage = targetPage;
            } else {
                viewer.currentPage = targetPage - 1;
            }
        } else if (targetPage % 2 == 0) {
            viewer.currentPage = targetPage - 1;
        } else {
            viewer.currentPage = targetPage;
        }

        // Pre-load adjacent page
        int adjacentIdx = viewer.adjacentPageIndex(viewer.currentPage);

        // Each preload runs on a new Thread, so every turn starts up to two threads. The other
        // half of the spread is loaded only when one exists.
        if (adjacentIdx != -1) {
            new Thread(new TaskRunnable(viewer, adjacentIdx, 0)).start();
        }

        // Pre-load current page
        new Thread(new TaskRunnable(viewer, viewer.currentPage, 0)).start();

        // pageCache is replaced with 16 empty tile slots per page, one for each cell of the 4 by 4
        // grid onDraw uses. Until a tile's data is fetched again, onDraw treats it as not loaded.
        viewer.pageCache = new byte[viewer.contentInfo.pages.size()][16][];

        // Compute translation values for target page position
        float width = viewer.viewWidth;
        float newX;
        float oldTx;

        if (viewer.contentInfo.binding.equals("1")) {
            // With binding 1, page 0 with hasLinks shows only the left half, so the bounds use
            // half the spread width. For example, view 1000 and a 600 wide half centre both values
            // at 200.
            if (viewer.currentPage == 0 && viewer.viewWidth > viewer.viewHeight
                    && viewer.contentInfo.hasLinks) {
                float halfW = viewer.pageWidth * viewer.currentScale / 2.0F;
                if (width <= halfW) {
                    oldTx = -halfW + width;
                    newX = 0.0F;
                } else {
                    newX = (width - halfW) / 2.0F;
                    oldTx = newX;
                }
            } else if (viewer.currentPage == 0 && viewer.viewWidth > viewer.viewHeight && !viewer.contentInfo.isFree
                    || viewer.currentPage == 1 && viewer.viewWidth > viewer.viewHeight && viewer.contentInfo.hasLinks) {
                float scaledW = viewer.pageWidth * viewer.currentScale;
                if (width > scaledW) {
                    newX = (width - scaledW) / 2.0F;
                    oldTx = newX;
                } else {
                    if (width <= scaledW && width > viewer.pageWidth / 2 * viewer.currentScale) {
                        oldTx = 0.0F;
                    } else {
                        oldTx = -(viewer.pageWidth / 2 * viewer.currentScale) + width;
                    }
                    newX = 0.0F;
                }
            } else if (viewer.currentPage == viewer.contentInfo.pages.size() - 1
                    && viewer.viewWidth > viewer.viewHeight
                    && !viewer.contentInfo.isFree) {
                float scaledW = viewer.pageWidth * viewer.currentScale;
                if (!(width > scaledW)) {
                    if (!(width <= scaledW) || !(width > viewer.pageWidth / 2 * viewer.currentScale)) {
                        newX = -(viewer.pageWidth / 2 * viewer.currentScale);
                        oldTx = width + -scaledW;
                    } else {
                        newX = -scaledW + width;
                        oldTx = newX;
                    }
                } else {
                    newX = (width - scaledW) / 2.0F;
                    oldTx = newX;
                }
            } else {
                float scaledW = viewer.pageWidth * viewer.currentScale;
                if (!(width <= scaledW)) {
                    newX = (width - scaledW) / 2.0F;
                    oldTx = newX;
                } else {
                    oldTx = -scaledW + width;
                    newX = 0.0F;
                }
            }
        } else if (viewer.currentPage == 0 && viewer.viewWidth > viewer.viewHeight
                && viewer.contentInfo.hasLinks) {
            float scaledW = viewer.pageWidth * viewer.currentScale;
            float halfW = scaledW / 2.0F;
            if (width <= halfW) {
                newX = -halfW;
                oldTx = width + -scaledW;
            } else {
                newX = (width - scaledW * 3.0F / 2.0F) / 2.0F;
                oldTx = newX;
            }
        } else if ((viewer.currentPage != 0 || viewer.viewWidth <= viewer.viewHeight || viewer.contentInfo.isFree)
                && (viewer.currentPage != 1 || viewer.viewWidth <= viewer.viewHeight || !viewer.contentInfo.hasLinks)) {
            float scaledW = viewer.pageWidth * viewer.currentScale;
            if (viewer.currentPage == viewer.contentInfo.pages.size() - 1
                    && viewer.viewWidth > viewer.viewHeight
                    && !viewer.contentInfo.isFree) {
                if (!(width > scaledW)) {
                    if (width <= scaledW && width > viewer.pageWidth / 2 * viewer.currentScale) {
                        oldTx = 0.0F;
                    } else {
                        oldTx = -(viewer.pageWidth / 2 * viewer.currentScale) + width;
                    }
                    newX = 0.0F;
                } else {
                    newX = (width - scaledW) / 2.0F;
                    oldTx = newX;
                }
            } else if (width <= scaledW) {
                oldTx = -scaledW + width;
                newX = 0.0F;
            } else {
                newX = (width - scaledW) / 2.0F;
                oldTx = newX;
            }
        } else {
            // For page 0 without isFree or page 1 with hasLinks in the other binding, a wider
            // spread rests at its right edge while the view is wider than one half. Otherwise newX
            // shows the right half from its left edge and oldTx aligns the spread's right edge.
            float scaledW = viewer.pageWidth * viewer.currentScale;
            if (!(width > scaledW)) {
                if (width <= scaledW && width > viewer.pageWidth / 2 * viewer.currentScale) {
                    newX = -scaledW + width;
                    oldTx = newX;
                } else {
                    newX = -(viewer.pageWidth / 2 * viewer.currentScale);
                    oldTx = width + -scaledW;
                }
            } else {
                newX = (width - scaledW) / 2.0F;
                oldTx = newX;
            }
        }

        // isTapEnabled animates the arrival; otherwise the page jumps straight to newX or oldTx.
        if (viewer.isTapEnabled) {
            switch (swipe) {
                case 0:
                    // Swipe 0, which run() case 4 uses after a page-curl flip, puts the page at
                    // the origin and lets dragBy clamp or centre it.
                    v[2] = 0.0F;
                    v[5] = 0.0F;
                    viewer.imageMatrix.setValues(v);
                    dragBy(0.0F, 0.0F);
                    break;
                case 1: {
                    // Swipe 1 starts one view width to the right and moves a tenth of the way to
                    // newX every 16 ms. For example, view 1000 and newX 0 give steps of -100.
                    // Integer truncation of the step can leave the slide less than 10 px short of
                    // newX before the final dragBy calls.
                    float startX = v[2] = viewer.viewWidth;
                    v[5] = 0.0F;
                    int stepX = (int) ((newX - startX) / 10.0F);
                    viewer.imageMatrix.setValues(v);
                    for (int step = 0; step < 10; ++step) {
                        try {
                            Thread.sleep(16L);
                        } catch (InterruptedException ignored) {
                        }
                        dragBy(stepX, 0.0F);
                    }
                    break;
                }
                default: {
                    // Any other swipe starts one scaled spread width off the left edge and steps
                    // toward oldTx. For example, scaledW 1600 and oldTx -600 start at -1600 with
                    // steps of 100.
                    float startX = v[2] = -viewer.pageWidth * viewer.currentScale;
                    v[5] = 0.0F;
                    int stepX = (int) ((oldTx - startX) / 10.0F);
                    viewer.imageMatrix.setValues(v);
                    for (int step = 0; step < 10; ++step) {
                        try {
                            Thread.sleep(16L);
                        } catch (InterruptedException ignored) {
                        }
                        dragBy(stepX, 0.0F);
                    }
                }
            }
        } else {
            if (swipe == 1) {
                v[2] = newX;
            } else {
                v[2] = oldTx;
            }

            // Without the animation, the page sits at newX or oldTx at the top, and dragBy settles
            // it.
            v[5] = 0.0F;
            viewer.imageMatrix.setValues(v);
            dragBy(0.0F, 0.0F);
        }

        // Re-apply bounds after positioning
        viewer.imageMatrix.getValues(v);
        dragBy(0.0F, 0.0F);
        // A turn ends any snap in progress, which also releases relayout's wait on isSnapping.
        viewer.isSnapping = false;

        // If a zoom was recorded during the turn, isZoomAnimating turns tiles back on for the new
        // page, and the recorded flag is consumed.
        if (viewer.isZoomedIn) {
            viewer.isZoomAnimating = true;
            viewer.pageView.dragBy(0.0F, 0.0F);
            viewer.isZoomedIn = false;
        }

        // Fire pending async tasks
        viewer.touchExecutor.execute(viewer.touchTask);
        viewer.resumeExecutor.execute(viewer.resumeTask);
        viewer.updateOverlay();

        viewer.uiHandler.post(new PageChangeTask(this, 0));

        // Store last-viewed page index in database
        Context cxt = viewer.appContext;
        ContentInfo tmpInfo = viewer.contentInfo;
        int pageCode = viewer.currentPage;
        AppDatabaseHelper db = new AppDatabaseHelper(cxt, 0);
        // Single quotes in mediaCode and displayDate are doubled so each value stays inside its
        // quoted SQL literal. The stored index is the normalised currentPage, which in landscape
        // can differ from targetPage.
        String mediaCode = String.valueOf(tmpInfo.mediaCode).replace("'", "''");
        String displayDate = String.valueOf(tmpInfo.displayDate).replace("'", "''");
        String lastSql = "UPDATE tbl_contents_info SET no_last_view_page_index = %d WHERE cd_media = '%s' AND dt_ymd_publish = '%s'";
        String sql = String.format(lastSql, Integer.valueOf(pageCode), mediaCode, displayDate);
        db.executeSql(sql);
    }

    /**
     * Reacts to a size change. Only a flip between portrait and landscape rebuilds the layout; any
     * other resize, including to a square view, just clears isBusy. isBusy stays set
     * during the rebuild, so dragBy clamps instead of reporting swipes.
     */
    public final void relayout(int newW, int newH) {
        // Wait while a snap, flip or draw is running, at most ten times
        int waitCnt = 1;
        // The ten 300 ms sleeps cap the delay at about 3 s. After that, the relayout proceeds even
        // if a snap, flip or draw is still marked as running.
        while ((viewer.isSnapping || viewer.isFlipping || viewer.isDrawing) && waitCnt <= 10) {
            try {
                Thread.sleep(300L);
            } catch (InterruptedException ignored) {
            }

            ++waitCnt;
        }

        // skipNextUpdate swallows one size change and is cleared here; isBusy is not touched on
        // this path.
        if (viewer.skipNextUpdate) {
            viewer.skipNextUpdate = false;
            return;
        }

        float scale = viewer.currentScale;
        // A zoom above zoomThreshold turns tiles back on for the layout after the rotation.
        if (scale > BookViewerActivity.zoomThreshold) {
            viewer.isZoomAnimating = true;
        }

        int beforePage = viewer.currentPage;
        viewer.isBusy = true;
        // zoomWasAtFit is measured against the old page's fit scale before computeFitScales
        // changes pageScales, so a view shown at fit is still at fit after rotating.
        boolean zoomWasAtFit = scale <= viewer.pageScales[beforePage];
        int oldH = viewer.viewHeight;
        int oldW = viewer.viewWidth;

        // Only a strict change of which side is longer counts. 900×1600 to 1600×900 rebuilds the
        // layout, while 900×1600 to 900×1500, or to a square, only clears isBusy at the end.
        if (oldH > oldW && newH < newW || oldH < oldW && newH > newW) {
            viewer.viewHeight = newH;
            viewer.viewWidth = newW;
            // computeFitScales refreshes pageScales for the new size. Zeroing both velocities ends
            // any running fling at its next frame.
            viewer.computeFitScales();
            viewer.velocityX = 0.0F;
            viewer.velocityY = 0.0F;
            float[] vals = new float[9];
            viewer.imageMatrix.getValues(vals);
            int shownPage = viewer.currentPage;

            // Adjust page indices for orientation change
            if (viewer.viewHeight > viewer.viewWidth) {
                // Going to portrait from a spread picks which page of the spread to show. Page 0,
                // and page 1 with hasLinks, stay as they are. Otherwise, if the scaled spread is
                // wider than the new view height, an x past the midpoint (height - scaledW) / 2
                // advances binding 2 by one page, and any other x advances binding 1; both wrap to
                // 0. Example: height 1000, scaled spread 2000 and x -800 is past -500.
                if (shownPage != 0) {
                    if (!viewer.contentInfo.hasLinks || shownPage != 1) {
                        float height = viewer.viewHeight;
                        if (!(viewer.pageWidth * scale <= height)) {
                            // Check if current position is past the left edge
                            if (vals[2] < (-viewer.pageWidth * scale + height) / 2.0F) {
                                if (viewer.contentInfo.binding.equals("2")
                                        && ++viewer.currentPage > viewer.contentInfo.pages.size() - 1) {
                                    viewer.currentPage = 0;
                                }
                            } else if (viewer.contentInfo.binding.equals("1")
                                    && ++viewer.currentPage > viewer.contentInfo.pages.size() - 1) {
                                viewer.currentPage = 0;
                            }
                        }
                    }
                }
            } else {
                // Going to landscape prepares hit data for the other half of the spread, then
                // normalises currentPage as changePage does. Page 0 with isFree becomes the last
                // page, and page 1 with hasLinks stays. Other pages round down to even with
                // hasLinks (5 becomes 4) and to odd without it (4 becomes 3, 5 stays 5).
                viewer.prepareHitCache(viewer.adjacentPageIndex(shownPage));
                int page = viewer.currentPage;
                if (page == 0) {
                    if (viewer.contentInfo.isFree) {
                        viewer.currentPage = viewer.contentInfo.pages.size() - 1;
                    }
                } else {
                    boolean hasLinks = viewer.contentInfo.hasLinks;
                    if (!hasLinks || page != 1) {
                        if (hasLinks) {
                            viewer.currentPage = page - page % 2;
                        } else {
                            viewer.currentPage = page % 2 + page - 1;
                        }
                    }
                }
            }

            // Update page dimensions
            if (viewer.viewHeight < viewer.viewWidth) {
                // Two-page spread
                viewer.pageWidth = viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.width * 2;
                viewer.pageHeight = viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.height;
            } else {
                // Single page
                viewer.pageWidth = viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.width;
                viewer.pageHeight = viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.height;
            }

            // Reposition from old center to new center
            int newHeight = viewer.viewHeight;
            int newWidth = viewer.viewWidth;
            if (newHeight > newWidth) {
                // Rotation swaps the sides, so oldH / 2 - newHeight / 2 equals the change of the
                // horizontal centre. For 1600×900 to 900×1600, x shifts by 450 - 800 = -350 and y
                // by oldW / 2 - newWidth / 2, which is 800 - 450 = 350.
                float shiftedX = vals[2] = vals[2] + oldH / 2 - newHeight / 2;
                vals[5] = vals[5] + oldW / 2 - newWidth / 2;

                // In portrait, pageWidth is now one page. Page 0 with hasLinks shifts right by a
                // quarter of pageWidth times scale. A full scaled pageWidth is added for odd pages
                // in binding 1 and for even pages in the other binding.
                if (viewer.contentInfo.hasLinks && viewer.currentPage == 0) {
                    vals[2] = viewer.pageWidth / 4 * viewer.currentScale + shiftedX;
                } else if (viewer.contentInfo.binding.equals("1")) {
                    if (viewer.currentPage % 2 == 1) {
                        vals[2] = viewer.pageWidth * viewer.currentScale + vals[2];
                    }
                } else if (viewer.currentPage % 2 == 0) {
                    vals[2] = viewer.pageWidth * viewer.currentScale + vals[2];
                }
            } else {
                float shiftedX = vals[2] = vals[2] + oldH / 2 - newHeight / 2;
                vals[5] = vals[5] + oldW / 2 - newWidth / 2;

                // In landscape, pageWidth is a spread. Page 0 with hasLinks shifts left by a
                // quarter of it, and a page that now forms the right half of its spread shifts
                // left by half of it.
                if (viewer.contentInfo.hasLinks && viewer.currentPage == 0) {
                    vals[2] = shiftedX - viewer.pageWidth / 4 * viewer.currentScale;
                } else if (viewer.computePageIndexes()[1] == shownPage) {
                    vals[2] -= viewer.pageWidth / 2 * viewer.currentScale;
                }
            }

            viewer.imageMatrix.setValues(vals);

            // A view that was at fit is set to the new fit, and any zoom below the new fit is
            // raised to it.
            if (zoomWasAtFit) {
                viewer.currentScale = viewer.pageScales[viewer.currentPage];
            }

            if (viewer.currentScale < viewer.pageScales[viewer.currentPage]) {
                viewer.currentScale = viewer.pageScales[viewer.currentPage];
            }

            // Re-clamp the page within the matrix
            viewer.touchMode = 0;
            dragBy(0.0F, 0.0F);
            viewer.updateOverlay();
            invalidate();
            viewer.isBusy = false;

            if (viewer.isZoomedIn) {
                viewer.isZoomAnimating = true;
                viewer.pageView.dragBy(0.0F, 0.0F);
                viewer.isZoomedIn = false;
            }

            // Persist reading progress
            viewer.logReadingTime(beforePage);
            // Reading time is logged for the page shown before the rotation and the timer
            // restarts, so time is split at the orientation change.
            viewer.resumeTime = System.currentTimeMillis();
            return;
        }

        viewer.isBusy = false;
    }

    /**
     * Starts the zoom toggle, run() case 1, on renderExecutor. Without a pinch in progress the pivot
     * is the view centre.
     */
    public final void beginFling() {
        // isAnimating stays set until run() case 1 finishes, and updateOverlay sees it before the
        // zoom starts.
        viewer.isAnimating = true;
        viewer.updateOverlay();

        // Default zoom pivot is the view center
        if (!viewer.showControls) {
            viewer.touchX = viewer.viewWidth / 2;
            viewer.touchY = viewer.viewHeight / 2;
        }

        // run() reads renderMode only when renderExecutor gets to this task, so it must be set
        // before execute; a later assignment before that point would change which animation plays.
        viewer.renderMode = 1;
        viewer.renderExecutor.execute(this);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // touchMode 4 suppresses drawing entirely, leaving isDrawing and slotBusy as they were.
        if (viewer.touchMode == 4) {
            return;
        }

        // slotBusy records which halves fell back to the placeholder during this frame. isDrawing
        // lets relayout wait until the frame has finished.
        viewer.slotBusy[0] = false;
        viewer.slotBusy[1] = false;
        viewer.isDrawing = true;

        if (viewer.viewHeight < viewer.viewWidth) {
            // Two-page spread layout (landscape)
            Matrix imgMatrix = viewer.imageMatrix;
            viewer.slotBusy[0] = false;
            viewer.slotBusy[1] = false;
            canvas.save();

            int[] pageIndices = viewer.computePageIndexes();
            int leftPageIdx = pageIndices[0];
            int rightPageIdx = pageIndices[1];
            float[] v = new float[9];
            imgMatrix.getValues(v);
            float matrixoTx = v[2];
            float matrixoTy = v[5];
            // After concat, drawing is in page units: page x appears on screen at x times scale
            // plus tx. The translation is read before concat for the visibility tests.
            canvas.concat(imgMatrix);
            float pageW = viewer.pageWidth * viewer.currentScale;
            float pageH = viewer.pageHeight * viewer.currentScale;

            // The black backdrop covers the same edge cases that dragBy reports as an allowed
            // over-drag. drawColor fills the whole clip, so it is painted before either page is
            // drawn.
            if (viewer.touchMode != 7) {

                if (viewer.currentPage == 0
                        && viewer.contentInfo.hasLinks) {

                    if (pageW / 2.0F < viewer.viewWidth) {

                        if (viewer.contentInfo.binding.equals("1")) {

                            if (matrixoTx != (viewer.viewWidth - pageW / 2.0F) / 2.0F
                                    && (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy)) {
                                canvas.drawColor(Color.BLACK);
                            }
                        } else if (matrixoTx != (viewer.viewWidth - 3.0F * pageW / 2.0F) / 2.0F) {
                            if (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy) {
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                    } else if (viewer.contentInfo.binding.equals("1")) {

                        if (matrixoTx > 0.0F) {
                            if (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy) {
                                canvas.drawColor(Color.BLACK);
                            }
                        } else if (matrixoTx < -pageW / 2.0F + viewer.viewWidth) {
                            if (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy) {
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                    } else if (matrixoTx > -pageW / 2.0F) {
                        if (!viewer.isZooming
                                && !viewer.isLeftEdgeLocked
                                && !viewer.isBusy) {
                            canvas.drawColor(Color.BLACK);
                        }
                    } else if (matrixoTx < -pageW + viewer.viewWidth) {
                        if (!viewer.isZooming
                                && !viewer.isLeftEdgeLocked
                                && !viewer.isBusy) {
                            canvas.drawColor(Color.BLACK);
                        }
                    }
                } else if (rightPageIdx == -1) {

                    if (pageW >= viewer.viewWidth && pageW / 2.0F < viewer.viewWidth) {

                        if (matrixoTx > 0.0F) {
                            if (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy) {
                                canvas.drawColor(Color.BLACK);
                            }
                        } else if (matrixoTx < -pageW / 2.0F + viewer.viewWidth) {
                            if (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy) {
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                    } else if (pageW / 2.0F >= viewer.viewWidth) {
                        if (matrixoTx > 0.0F) {
                            if (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy) {
                                canvas.drawColor(Color.BLACK);
                            }
                        } else if (matrixoTx < -pageW / 2.0F + viewer.viewWidth) {
                            if (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy) {
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                    }
                } else if (leftPageIdx == -1) {

                    if (pageW >= viewer.viewWidth && pageW / 2.0F < viewer.viewWidth) {

                        if (matrixoTx > -pageW + viewer.viewWidth) {
                            if (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy) {
                                canvas.drawColor(Color.BLACK);
                            }
                        } else if (matrixoTx < -pageW + viewer.viewWidth) {
                            if (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy) {
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                    } else if (pageW / 2.0F >= viewer.viewWidth) {
                        if (matrixoTx > -pageW / 2.0F) {
                            if (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy) {
                                canvas.drawColor(Color.BLACK);
                            }
                        } else if (matrixoTx < -pageW + viewer.viewWidth) {
                            if (!viewer.isZooming
                                    && !viewer.isLeftEdgeLocked
                                    && !viewer.isBusy) {
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                    }
                } else if (matrixoTx > 0.0F) {
                    if (!viewer.isZooming
                            && !viewer.isLeftEdgeLocked
                            && !viewer.isBusy) {
                        canvas.drawColor(Color.BLACK);
                    }
                } else if (matrixoTx < -pageW + viewer.viewWidth) {
                    if (!viewer.isZooming
                            && !viewer.isLeftEdgeLocked
                            && !viewer.isBusy) {
                        canvas.drawColor(Color.BLACK);
                    }
                }

                // A spread narrower or shorter than the view always leaves margins, so those get
                // the backdrop regardless of the flags.
                if (viewer.currentPage != 0
                        || !viewer.contentInfo.hasLinks) {
                    if (pageW < viewer.viewWidth) {
                        canvas.drawColor(Color.BLACK);
                    }
                }

                if (pageH < viewer.viewHeight) {
                    canvas.drawColor(Color.BLACK);
                }
            }

            // There are two passes: the other half of the spread first, then the current page. The
            // current page is therefore drawn last, and its placeholder sets slotBusy[0].
            // targetWidth is the half's left edge in page units, either 0 or pageWidth / 2.
            for (int side = 0; side < 2; ++side) {
                boolean showCurrent;
                int targetWidth;
                int page;

                if (side == 0) {
                    if (viewer.currentPage == leftPageIdx) {
                        targetWidth = viewer.pageWidth / 2;
                        page = rightPageIdx;
                    } else {
                        page = leftPageIdx;
                        targetWidth = 0;
                    }

                    showCurrent = false;
                } else {
                    if (viewer.currentPage == leftPageIdx) {
                        page = leftPageIdx;
                        targetWidth = 0;
                    } else {
                        targetWidth = viewer.pageWidth / 2;
                        page = rightPageIdx;
                    }

                    showCurrent = true;
                }

                // An empty half fills the entire clip black, not just that half.
                if (page == -1) {
                    canvas.drawARGB(0xFF, 0, 0, 0);
                } else if (viewer.isZoomAnimating) {

                    // The first pass marks tiles that overlap the screen and already have data in
                    // pageCache. Tiles are laid out row by row with index row times 4 plus column.
                    // x advances by each tile's width and y by the height of the row's last tile.
                    // The view rectangle is shifted by -tx and -ty; for example, tx -600 and view
                    // 1000 show 600 to 1600.
                    boolean[][] hotspotFlags = new boolean[4][4];
                    if (viewer.contentLoader.assetReady[page]) {
                        int currentY = 0;
                        int currentTotal = 0;
                        for (int j = 0; j <= 3; ++j) {
                            int currentX = targetWidth;
                            for (int tileIdx = 0; tileIdx <= 3; ++tileIdx) {
                                currentTotal = j * 4 + tileIdx;
                                float viewL = -matrixoTx;
                                float viewT = -matrixoTy;
                                float viewR = viewer.viewWidth + viewL;
                                float viewB = viewer.viewHeight + viewT;
                                RectF rectViewScreen = new RectF(viewL, viewT, viewR, viewB);
                                // Tile positions are multiplied by currentScale to match the view
                                // rectangle. This pass starts x at targetWidth, while the drawing
                                // pass starts at 0 and adds targetWidth when it translates.
                                float tileL = viewer.currentScale * (float) currentX;
                                float tileT = viewer.currentScale * (float) currentY;
                                float tileW = ((ImageSource) ((ArrayList) viewer.contentInfo.pages.get(page).imageSet.parts.images).get(currentTotal)).width;
                                float tileH = ((ImageSource) ((ArrayList) viewer.contentInfo.pages.get(page).imageSet.parts.images).get(currentTotal)).height;
                                float tileR = tileL + viewer.currentScale * tileW;
                                float tileB = tileT + viewer.currentScale * tileH;
                                RectF rectTile = new RectF(tileL, tileT, tileR, tileB);

                                if (RectF.intersects(rectViewScreen, rectTile)) {
                                    hotspotFlags[j][tileIdx] = viewer.pageCache[page][currentTotal] != null;
                                } else {
                                    hotspotFlags[j][tileIdx] = false;
                                }

                                currentX += ((ImageSource) ((ArrayList) viewer.contentInfo.pages.get(page).imageSet.parts.images).get(currentTotal)).width;
                            }

                            currentY += ((ImageSource) ((ArrayList) viewer.contentInfo.pages.get(page).imageSet.parts.images).get(currentTotal)).height;
                        }

                        // While snapping, getPageBitmap skips decoding from file.
                        Bitmap b;
                        if (viewer.isSnapping) {
                            b = getPageBitmap(page, false);
                        } else {
                            b = getPageBitmap(page, true);
                        }

                        if (b == null || b.isRecycled()) {
                            drawPlaceholder(canvas, (float) targetWidth, (float) (targetWidth + viewer.pageWidth / 2), (float) viewer.pageHeight, showCurrent);
                        } else {
                            // The page bitmap is scrollMode times smaller than page units. The
                            // canvas is scaled up to draw it and scaled back afterwards, so
                            // hotspots and tiles use page units. With scrollMode 2, a targetWidth
                            // of 600 translates 300 bitmap units.
                            canvas.scale(viewer.scrollMode, viewer.scrollMode, 0.0F, 0.0F);
                            BitmapDrawable bd = new BitmapDrawable(getResources(), b);
                            // Bounds equal the bitmap's own size, so it draws at native size
                            // inside the canvas scaled by scrollMode.
                            bd.setBounds(0, 0, bd.getBitmap().getWidth(), bd.getBitmap().getHeight());
                            canvas.translate(targetWidth / viewer.scrollMode, 0.0F);
                            bd.draw(canvas);
                            canvas.translate(-(targetWidth / viewer.scrollMode), 0.0F);
                            float inverse = 1.0F / viewer.scrollMode;
                            canvas.scale(inverse, inverse, 0.0F, 0.0F);
                            viewer.drawHotspots(canvas, page, targetWidth);
                        }
                    } else {
                        drawPlaceholder(canvas, (float) targetWidth, (float) (targetWidth + viewer.pageWidth / 2), (float) viewer.pageHeight, showCurrent);
                    }

                    // The second pass draws each flagged tile whose part is ready, taking it from
                    // bitmapCache at its page-unit offset. If the cached bitmap is missing or
                    // recycled, startPageLoad is asked to fetch it instead.
                    int currentY = 0;
                    int currentTotal = 0;
                    for (int j = 0; j <= 3; ++j) {
                        int currentX = 0;

                        for (int tileIdx = 0; tileIdx <= 3; ++tileIdx) {
                            currentTotal = j * 4 + tileIdx;
                            if (hotspotFlags[j][tileIdx] && viewer.contentLoader.partReady[page][currentTotal]) {
                                String hotspotPath = viewer.contentDir + "idt/"
                                        + ((ImageSource) ((ArrayList) viewer.contentInfo.pages.get(page).imageSet.parts.images).get(currentTotal)).fileName;
                                Bitmap b = (Bitmap) viewer.bitmapCache.get(hotspotPath);

                                if (b != null && !b.isRecycled()) {
                                    BitmapDrawable bd = new BitmapDrawable(getResources(), b);
                                    bd.setBounds(0, 0, bd.getBitmap().getWidth(), bd.getBitmap().getHeight());
                                    int tileX = targetWidth + currentX;
                                    canvas.translate((float) tileX, (float) currentY);
                                    bd.draw(canvas);
                                    canvas.translate((float) (-tileX), (float) (-currentY));
                                } else {
                                    byte[] tileData = viewer.pageCache[page][currentTotal];
                                    BookViewerActivity.startPageLoad(viewer, hotspotPath, page, currentTotal);
                                }
                            }

                            currentX += ((ImageSource) ((ArrayList) viewer.contentInfo.pages.get(page).imageSet.parts.images).get(currentTotal)).width;
                        }

                        currentY += ((ImageSource) ((ArrayList) viewer.contentInfo.pages.get(page).imageSet.parts.images).get(currentTotal)).height;
                    }

                    // Hotspots are drawn again after the tiles, so they stay above the tile
                    // images.
                    viewer.drawHotspots(canvas, page, targetWidth);
                } else if (viewer.contentLoader.assetReady[page]) {

                    Bitmap b;
                    if (viewer.isSnapping) {
                        b = getPageBitmap(page, false);
                    } else {
                        b = getPageBitmap(page, true);
                    }

                    if (b == null || b.isRecycled()) {
                        drawPlaceholder(canvas, (float) targetWidth, (float) (targetWidth + viewer.pageWidth / 2), (float) viewer.pageHeight, showCurrent);
                    } else {
                        canvas.scale(viewer.scrollMode, viewer.scrollMode, 0.0F, 0.0F);
                        BitmapDrawable bd = new BitmapDrawable(getResources(), b);
                        bd.setBounds(0, 0, bd.getBitmap().getWidth(), bd.getBitmap().getHeight());
                        canvas.translate(targetWidth / viewer.scrollMode, 0.0F);
                        bd.draw(canvas);
                        canvas.translate(-(targetWidth / viewer.scrollMode), 0.0F);
                        float inverse = 1.0F / viewer.scrollMode;
                        canvas.scale(inverse, inverse, 0.0F, 0.0F);
                        viewer.drawHotspots(canvas, page, targetWidth);
                    }
                } else {
                    drawPlaceholder(canvas, (float) targetWidth, (float) (targetWidth + viewer.pageWidth / 2), (float) viewer.pageHeight, showCurrent);
                }
            }

            // With the overlay open, the mask covers the whole spread in page units. Missing
            // halves get empty ids, and the pending hit's chapter is passed when one exists.
            if (viewer.isOverlayOpen) {
                String leftPageId;
                if (leftPageIdx != -1) {
                    leftPageId = viewer.contentInfo.pages.get(leftPageIdx).pageId;
                } else {
                    leftPageId = "";
                }

                String rightPageId;
                if (rightPageIdx != -1) {
                    rightPageId = viewer.contentInfo.pages.get(rightPageIdx).pageId;
                } else {
                    rightPageId = "";
                }

                if (viewer.pendingHit == null) {
                    ReaderUtils.drawMaskOverlayDual(canvas, null, (float) viewer.pageWidth,
                            (float) viewer.pageHeight, new Paint(), viewer.newsFeed,
                            viewer.contentInfo.mediaCode, viewer.contentInfo.displayDate, leftPageId, rightPageId);
                } else {
                    ChapterInfo chapter = (ChapterInfo) viewer.pendingHit.owner;
                    ReaderUtils.drawMaskOverlayDual(canvas, chapter, (float) viewer.pageWidth,
                            (float) viewer.pageHeight, new Paint(), viewer.newsFeed,
                            viewer.contentInfo.mediaCode, viewer.contentInfo.displayDate, leftPageId, rightPageId);
                }
            }

            // restore drops the page matrix. What follows is in screen coordinates unless it
            // concatenates the matrix again.
            canvas.restore();
            int mode = viewer.touchMode;
            // touchMode 6, 11 and 12 show the crop frame. Mode 8 shows highlights on each present
            // half, mode 7 draws nothing more, and any other mode draws the scroll indicator.
            if (mode != 6 && mode != 11 && mode != 12) {
                if (mode == 8) {
                    // The page choice repeats the drawing loop, so each half gets its highlights
                    // at its own targetWidth. The label is the selected hit's chapter kid, or
                    // empty when there is none.
                    for (int side = 0; side < 2; ++side) {
                        int targetWidth;
                        int page;
                        if (side == 0) {
                            if (viewer.currentPage == leftPageIdx) {
                                targetWidth = viewer.pageWidth / 2;
                                page = rightPageIdx;
                            } else {
                                page = leftPageIdx;
                                targetWidth = 0;
                            }
                        } else if (viewer.currentPage != leftPageIdx) {
                            targetWidth = viewer.pageWidth / 2;
                            page = rightPageIdx;
                        } else {
                            page = leftPageIdx;
                            targetWidth = 0;
                        }

                        if (page != -1) {
                            String pageId = viewer.contentInfo.pages.get(page).pageId;
                            ChapterInfo selected;
                            String label;
                            if (viewer.selectedHit != null && (selected = (ChapterInfo) viewer.selectedHit.owner) != null) {
                                label = selected.kid;
                            } else {
                                label = "";
                            }

                            ReaderUtils.drawHighlights(canvas, imgMatrix, viewer.newsFeed,
                                    viewer.pageWidth, viewer.pageHeight,
                                    pageId, targetWidth, pageId, label);
                        }
                    }
                } else if (mode != 7) {
                    drawIndicator(canvas);
                }
            } else {
                // The crop frame is drawn under the page matrix again. Everything outside the
                // viewport's inset rectangle is dimmed, and a handle sits at each corner. The
                // handle radius is 10 scaled pixels divided by currentScale, so it stays about 10
                // sp on screen at any zoom; at density 3 and scale 1.5 it is 20 page units.
                canvas.save();
                Paint paintCtrl = new Paint();
                WindowManager windowManager = (WindowManager) viewer.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metricsCtrl = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(metricsCtrl);
                float ptRadius = metricsCtrl.scaledDensity * 10.0F / viewer.currentScale;
                canvas.concat(imgMatrix);
                ViewportCalculator cb = viewer.viewport;
                // The viewport insets are truncated to whole units for the rectangle.
                Rect rect = new Rect((int) cb.insetLeft, (int) cb.insetTop, (int) cb.insetRight, (int) cb.insetBottom);
                paintCtrl.setARGB(100, 0, 0, 0);
                // Four bands dim everything outside viewport at alpha 100. The side bands stop 1
                // unit short of the frame on each side.
                canvas.drawRect(0.0F, 0.0F, (float) viewer.pageWidth, (float) rect.top, paintCtrl);
                canvas.drawRect(0.0F, (float) rect.top, (float) (rect.left - 1), (float) rect.bottom, paintCtrl);
                canvas.drawRect((float) (rect.right + 1), (float) rect.top, (float) viewer.pageWidth, (float) rect.bottom, paintCtrl);
                canvas.drawRect(0.0F, (float) rect.bottom, (float) viewer.pageWidth, (float) viewer.pageHeight, paintCtrl);
                paintCtrl.setARGB(200, 50, 50, 200);
                canvas.drawCircle((float) rect.left, (float) rect.top, ptRadius, paintCtrl);
                canvas.drawCircle((float) rect.right, (float) rect.bottom, ptRadius, paintCtrl);
                canvas.drawCircle((float) rect.right, (float) rect.top, ptRadius, paintCtrl);
                canvas.drawCircle((float) rect.left, (float) rect.bottom, ptRadius, paintCtrl);
                canvas.restore();
            }
        } else {
            // Single-page portrait layout
            canvas.save();
            Matrix imgMatrix = viewer.imageMatrix;
            float[] v = new float[9];
            imgMatrix.getValues(v);
            float matrixoTx = v[2];
            float matrixoTy = v[5];
            canvas.concat(imgMatrix);
            // The backdrop rules match dragBy's single-page bounds, and margins left by a page
            // smaller than the view are always filled.
            if (viewer.touchMode != 7) {
                if (matrixoTx > 0.0F) {
                    if (!viewer.isZooming
                            && !viewer.isLeftEdgeLocked
                            && !viewer.isBusy) {
                        canvas.drawColor(Color.BLACK);
                    }
                } else if (matrixoTx < -viewer.pageWidth * viewer.currentScale + viewer.viewWidth) {
                    if (!viewer.isZooming
                            && !viewer.isLeftEdgeLocked
                            && !viewer.isBusy) {
                        canvas.drawColor(Color.BLACK);
                    }
                }

                if (viewer.pageWidth * viewer.currentScale < viewer.viewWidth) {
                    canvas.drawColor(Color.BLACK);
                }

                if (viewer.pageHeight * viewer.currentScale < viewer.viewHeight) {
                    canvas.drawColor(Color.BLACK);
                }
            }

            // This uses the same tile scheme as the spread, with targetWidth 0 and only the
            // current page.
            if (viewer.isZoomAnimating) {
                boolean[][] hotspotFlags = new boolean[4][4];

                if (viewer.contentLoader.assetReady[viewer.currentPage]) {
                    int currentY = 0;
                    int currentTotal = 0;
                    for (int j = 0; j <= 3; ++j) {
                        int currentX = 0;
                        for (int tileIdx = 0; tileIdx <= 3; ++tileIdx) {
                            currentTotal = j * 4 + tileIdx;
                            float viewL = -matrixoTx;
                            float viewT = -matrixoTy;
                            float viewR = viewer.viewWidth + viewL;
                            float viewB = viewer.viewHeight + viewT;
                            RectF rectViewScreen = new RectF(viewL, viewT, viewR, viewB);
                            float tileL = viewer.currentScale * (float) currentX;
                            float tileT = viewer.currentScale * (float) currentY;
                            float tileW = ((ImageSource) ((ArrayList) viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.images).get(currentTotal)).width;
                            float tileH = ((ImageSource) ((ArrayList) viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.images).get(currentTotal)).height;
                            float tileR = tileL + viewer.currentScale * tileW;
                            float tileB = tileT + viewer.currentScale * tileH;
                            RectF rectTile = new RectF(tileL, tileT, tileR, tileB);

                            if (RectF.intersects(rectViewScreen, rectTile)) {
                                hotspotFlags[j][tileIdx] = viewer.pageCache[viewer.currentPage][currentTotal] != null;
                            } else {
                                hotspotFlags[j][tileIdx] = false;
                            }

                            currentX += ((ImageSource) ((ArrayList) viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.images).get(currentTotal)).width;
                        }

                        currentY += ((ImageSource) ((ArrayList) viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.images).get(currentTotal)).height;
                    }

                    Bitmap b;
                    if (viewer.isSnapping) {
                        b = getPageBitmap(viewer.currentPage, false);
                    } else {
                        b = getPageBitmap(viewer.currentPage, true);
                    }

                    if (b == null || b.isRecycled()) {
                        drawPlaceholder(canvas, 0.0F, (float) viewer.pageWidth, (float) viewer.pageHeight, true);
                    } else {
                        canvas.scale(viewer.scrollMode, viewer.scrollMode, 0.0F, 0.0F);
                        BitmapDrawable bd = new BitmapDrawable(getResources(), b);
                        bd.setBounds(0, 0, bd.getBitmap().getWidth(), bd.getBitmap().getHeight());
                        bd.draw(canvas);
                        float inverse = 1.0F / viewer.scrollMode;
                        canvas.scale(inverse, inverse, 0.0F, 0.0F);
                        viewer.drawHotspots(canvas, viewer.currentPage, 0);
                    }
                } else {
                    drawPlaceholder(canvas, 0.0F, (float) viewer.pageWidth, (float) viewer.pageHeight, true);
                }

                int currentY = 0;
                int currentTotal = 0;
                for (int j = 0; j <= 3; ++j) {
                    int currentX = 0;
                    for (int tileIdx = 0; tileIdx <= 3; ++tileIdx) {
                        currentTotal = j * 4 + tileIdx;

                        if (hotspotFlags[j][tileIdx] && viewer.contentLoader.partReady[viewer.currentPage][currentTotal]) {
                            String hotspotPath = viewer.contentDir + "idt/"
                                    + ((ImageSource) ((ArrayList) viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.images).get(currentTotal)).fileName;
                            Bitmap b = (Bitmap) viewer.bitmapCache.get(hotspotPath);

                            if (b != null && !b.isRecycled()) {
                                BitmapDrawable bd = new BitmapDrawable(getResources(), b);
                                bd.setBounds(0, 0, bd.getBitmap().getWidth(), bd.getBitmap().getHeight());
                                canvas.translate((float) currentX, (float) currentY);
                                bd.draw(canvas);
                                canvas.translate((float) (-currentX), (float) (-currentY));
                            } else {
                                BookViewerActivity.startPageLoad(viewer, hotspotPath, viewer.currentPage, currentTotal);
                            }
                        }

                        currentX += ((ImageSource) ((ArrayList) viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.images).get(currentTotal)).width;
                    }

                    currentY += ((ImageSource) ((ArrayList) viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.images).get(currentTotal)).height;
                }
            } else if (viewer.contentLoader.assetReady[viewer.currentPage]) {
                Bitmap b;

                if (viewer.isSnapping) {
                    b = getPageBitmap(viewer.currentPage, false);
                } else {
                    b = getPageBitmap(viewer.currentPage, true);
                }

                if (b == null || b.isRecycled()) {
                    drawPlaceholder(canvas, 0.0F, (float) viewer.pageWidth, (float) viewer.pageHeight, true);
                } else {
                    canvas.scale(viewer.scrollMode, viewer.scrollMode, 0.0F, 0.0F);
                    BitmapDrawable bd = new BitmapDrawable(getResources(), b);
                    bd.setBounds(0, 0, bd.getBitmap().getWidth(), bd.getBitmap().getHeight());
                    bd.draw(canvas);
                    float inverse = 1.0F / viewer.scrollMode;
                    canvas.scale(inverse, inverse, 0.0F, 0.0F);
                    viewer.drawHotspots(canvas, viewer.currentPage, 0);
                }
            } else {
                drawPlaceholder(canvas, 0.0F, (float) viewer.pageWidth, (float) viewer.pageHeight, true);
            }

            // If the page bitmap rather than the placeholder was drawn, slotBusy[0] is still false
            // and hotspots are drawn once more over the tiles.
            if (viewer.isZoomAnimating && !viewer.slotBusy[0]) {
                viewer.drawHotspots(canvas, viewer.currentPage, 0);
            }

            // The mask is drawn only when isOverlayOpen is set; a pendingHit alone only supplies
            // the chapter.
            if (viewer.pendingHit != null || viewer.isOverlayOpen) {
                if (viewer.isOverlayOpen) {
                    String pageId = viewer.contentInfo.pages.get(viewer.currentPage).pageId;
                    if (viewer.pendingHit != null) {
                        ChapterInfo chapter = (ChapterInfo) viewer.pendingHit.owner;
                        ReaderUtils.drawMaskOverlay(canvas, chapter, (float) viewer.pageWidth, (float) viewer.pageHeight, new Paint(), viewer.newsFeed,
                                viewer.contentInfo.mediaCode, viewer.contentInfo.displayDate, pageId);
                    } else {
                        ReaderUtils.drawMaskOverlay(canvas, null, (float) viewer.pageWidth, (float) viewer.pageHeight, new Paint(), viewer.newsFeed,
                                viewer.contentInfo.mediaCode, viewer.contentInfo.displayDate, pageId);
                    }
                }
            }

            canvas.restore();
            // This is the same touchMode dispatch as for the spread, with one page at offset 0.
            int mode = viewer.touchMode;
            if (mode != 6 && mode != 11 && mode != 12) {
                if (mode == 8) {
                    String pageId = viewer.contentInfo.pages.get(viewer.currentPage).pageId;
                    ChapterInfo selected;
                    String label;
                    if (viewer.selectedHit != null && (selected = (ChapterInfo) viewer.selectedHit.owner) != null) {
                        label = selected.kid;
                    } else {
                        label = "";
                    }

                    ReaderUtils.drawHighlights(canvas, viewer.imageMatrix, viewer.newsFeed, viewer.pageWidth, viewer.pageHeight, pageId, 0, pageId, label);
                } else if (mode != 7) {
                    drawIndicator(canvas);
                }
            } else {
                // The crop frame here matches the spread's, drawn over the single page.
                canvas.save();
                Paint paintCtrl = new Paint();
                WindowManager windowManager = (WindowManager) viewer.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metricsCtrl = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(metricsCtrl);
                float ptRadius = metricsCtrl.scaledDensity * 10.0F / viewer.currentScale;
                canvas.concat(viewer.imageMatrix);

                ViewportCalculator cb = viewer.viewport;
                Rect rect = new Rect((int) cb.insetLeft, (int) cb.insetTop, (int) cb.insetRight, (int) cb.insetBottom);
                paintCtrl.setARGB(100, 0, 0, 0);
                canvas.drawRect(0.0F, 0.0F, (float) viewer.pageWidth, (float) rect.top, paintCtrl);
                canvas.drawRect(0.0F, (float) rect.top, (float) (rect.left - 1), (float) rect.bottom, paintCtrl);
                canvas.drawRect((float) (rect.right + 1), (float) rect.top, (float) viewer.pageWidth, (float) rect.bottom, paintCtrl);
                canvas.drawRect(0.0F, (float) rect.bottom, (float) viewer.pageWidth, (float) viewer.pageHeight, paintCtrl);
                paintCtrl.setARGB(200, 50, 50, 200);
                canvas.drawCircle((float) rect.left, (float) rect.top, ptRadius, paintCtrl);
                canvas.drawCircle((float) rect.right, (float) rect.bottom, ptRadius, paintCtrl);
                canvas.drawCircle((float) rect.right, (float) rect.top, ptRadius, paintCtrl);
                canvas.drawCircle((float) rect.left, (float) rect.bottom, ptRadius, paintCtrl);
                canvas.restore();
            }
        }

        // Clearing isDrawing releases relayout's wait.
        viewer.isDrawing = false;
    }

    @Override
    public final void onSizeChanged(int newW, int newH, int oldW, int oldH) {
        super.onSizeChanged(newW, newH, oldW, oldH);
        // relayout runs synchronously on the thread delivering the size change, including its
        // waits of up to about 3 s.
        relayout(newW, newH);
    }

    /**
     * Animation worker, run on renderExecutor. renderMode picks the animation: 1 zoom toggle, 2
     * fling inertia, 3 snap back or page turn after a drag, 4 settling a page-curl flip, 5 moving
     * to targetMatrixValues. Each frame sleeps 16 ms, about 60 per second, and moves through
     * dragBy, which clamps and invalidates. Any other value does nothing.
     */
    @Override
    public final void run() {
        switch (viewer.renderMode) {
            case 1: {
                // Cases 1 to 3 each start with resetImageFilter.
                viewer.resetImageFilter();
                float startScale;
                float targetScale;

                // If a zoom is already running, this call skips the zoom and only does the cleanup
                // below, logging 1 to 1.
                if (!viewer.isZooming) {
                    viewer.isZooming = true;
                    startScale = viewer.currentScale;
                    // The target toggles between initialScale and the page's fit scale. With
                    // isSnapback, a zoom equal to initialScale stays there; without it, a zoom at
                    // or above initialScale returns to fit. Going to fit also closes the overlay
                    // and clears the hit and the selection. Example: initialScale 2 and zoom 1
                    // zoom in to 2, while zoom 2.5 returns to fit.
                    if (viewer.isSnapback) {
                        targetScale = viewer.initialScale;
                        if (!(viewer.currentScale > targetScale)) {
                            targetScale = viewer.pageScales[viewer.currentPage];
                            viewer.isOverlayOpen = false;
                            viewer.pendingHit = null;
                            viewer.clearSelection();
                        }
                    } else {
                        targetScale = viewer.initialScale;
                        if (viewer.currentScale >= targetScale) {
                            targetScale = viewer.pageScales[viewer.currentPage];
                            viewer.isOverlayOpen = false;
                            viewer.pendingHit = null;
                            viewer.clearSelection();
                        }
                    }

                    // isSnapback applies to one toggle only. The pivot becomes the touch point,
                    // which dragBy keeps fixed while the scale changes.
                    viewer.isSnapback = false;
                    int touchX = viewer.touchX;
                    viewer.pivotX = touchX;
                    int touchY = viewer.touchY;
                    viewer.pivotY = touchY;
                    float stepSize;
                    int direction;
                    // The change is split into 12 equal steps, so stepCount is 12 unless the two
                    // scales are equal. For example, going from 1 to 2.2 gives steps of 0.1.
                    if (startScale <= targetScale) {
                        stepSize = (targetScale - startScale) / 12.0F;
                        direction = 1;
                    } else {
                        stepSize = (startScale - targetScale) / 12.0F;
                        direction = -1;
                    }

                    float scaleStep = stepSize * direction;
                    float stepCount = (targetScale - startScale) / scaleStep;
                    float panX;
                    float panY;
                    // With hasPageOverlay, the touch point is also panned toward the view centre
                    // over those 12 steps. View width 1000 and touch x 200 move 25 px per step,
                    // divided by scrollMode in the call.
                    if (viewer.hasPageOverlay && scaleStep != 0.0F) {
                        panX = (viewer.viewWidth / 2 - touchX) / stepCount;
                        panY = (viewer.viewHeight / 2 - touchY) / stepCount;
                    } else {
                        panX = 0.0F;
                        panY = 0.0F;
                    }

                    // With isClickable, the scale grows by one step every 16 ms until the next
                    // step would overshoot, which takes about 12 frames or 0.2 s. Otherwise the
                    // scale jumps straight to the target and dragBy receives one pan step halved.
                    if (viewer.isClickable && scaleStep != 0.0F) {
                        do {
                            viewer.currentScale += scaleStep;
                            float scale = viewer.scrollMode;
                            dragBy(panX / scale, panY / scale);

                            try {
                                Thread.sleep(16L);
                            } catch (InterruptedException ignored) {
                            }
                        } while (startScale <= targetScale
                                ? !(targetScale < viewer.currentScale + scaleStep)
                                : !(targetScale > viewer.currentScale + scaleStep));
                    } else {
                        viewer.currentScale = targetScale;
                        dragBy(panX / 2.0F, panY / 2.0F);
                    }

                    // The scale is then set exactly to the target, because float steps can stop
                    // short of it, and dragBy re-clamps.
                    viewer.currentScale = targetScale;
                    dragBy(0.0F, 0.0F);
                    viewer.isZooming = false;
                    // After a zoom past zoomThreshold with isZoomedIn recorded by dragBy, the page
                    // size is reset for the layout and isZoomAnimating turns tiles on.
                    if (viewer.isZoomedIn && viewer.currentScale > BookViewerActivity.zoomThreshold) {
                        if (viewer.viewHeight < viewer.viewWidth) {
                            viewer.pageWidth = (viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.width
                                    * 2);
                            viewer.pageHeight = viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.height;
                        } else {
                            viewer.pageWidth = viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.width;
                            viewer.pageHeight = viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.height;
                        }

                        viewer.isZoomAnimating = true;
                        dragBy(0.0F, 0.0F);
                    }

                    viewer.isZoomedIn = false;
                } else {
                    startScale = 1.0F;
                    targetScale = 1.0F;
                }

                // Cleanup runs even when no zoom started: the touch task runs, isAnimating ends
                // the state beginFling set, filtering is turned off, and logPageSwipe records the
                // start and target scales.
                viewer.touchExecutor.execute(viewer.touchTask);
                viewer.isAnimating = false;
                viewer.bitmapPaint.setFilterBitmap(false);
                dragBy(0.0F, 0.0F);
                viewer.logPageSwipe(startScale, targetScale);
                return;
            }
            // Inertial scroll. The velocity is scaled once by scrollMode, then decays 3% per
            // frame. Each axis stops below 0.25 px, so 40 px per frame coasts for about 167
            // frames, roughly 2.7 s. Clearing isLeftEdgeLocked from another thread ends it at the
            // next frame.
            case 2: {
                viewer.resetImageFilter();
                // isLeftEdgeLocked makes dragBy clamp at the edges instead of reporting a swipe while
                // coasting.
                viewer.isLeftEdgeLocked = true;
                int scale = viewer.scrollMode;
                viewer.velocityX = viewer.velocityX * scale;
                viewer.velocityY *= (float) scale;

                while (true) {
                    float currentVelocityX = viewer.velocityX;
                    // The loop ends when both velocities reach zero or when isLeftEdgeLocked is
                    // cleared. As in case 1, tiles are turned back on after a zoom past
                    // zoomThreshold, then the touch task runs.
                    if (currentVelocityX == 0.0F && viewer.velocityY == 0.0F || !viewer.isLeftEdgeLocked) {
                        viewer.isLeftEdgeLocked = false;
                        if (viewer.isZoomedIn && viewer.currentScale > BookViewerActivity.zoomThreshold) {
                            if (viewer.viewHeight < viewer.viewWidth) {
                                viewer.pageWidth = (viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.width * 2);
                                viewer.pageHeight = viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.height;
                            } else {
                                viewer.pageWidth = viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.width;
                                viewer.pageHeight = viewer.contentInfo.pages.get(viewer.currentPage).imageSet.parts.height;
                            }

                            viewer.isZoomAnimating = true;
                            dragBy(0.0F, 0.0F);
                        }

                        viewer.isZoomedIn = false;
                        viewer.touchExecutor.execute(viewer.touchTask);
                        viewer.bitmapPaint.setFilterBitmap(false);
                        dragBy(0.0F, 0.0F);
                        return;
                    }

                    // The decay is applied before the move, so the first frame already travels
                    // 0.97 of the scaled velocity.
                    float slowedX = viewer.velocityX = currentVelocityX * 0.97F;
                    viewer.velocityY *= 0.97F;
                    if (Math.abs(slowedX) < 0.25F) {
                        viewer.velocityX = 0.0F;
                    }

                    if (Math.abs(viewer.velocityY) < 0.25F) {
                        viewer.velocityY = 0.0F;
                    }

                    dragBy(viewer.velocityX, viewer.velocityY);

                    try {
                        Thread.sleep(16L);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            // Snaps back or turns the page after a drag. startX and endX are the x values where
            // the page's left and right edges rest in the current layout, and the page is in
            // bounds while x lies between them. Each frame moves a sixth of the view width.
            case 3: {
                viewer.resetImageFilter();
                float[] values = new float[9];
                viewer.imageMatrix.getValues(values);
                int viewW = viewer.viewWidth;
                float width = viewW;
                float step = width / 6.0F;
                float startX;
                float endX;
                // Landscape splits by binding, then handles the lone first page, the pages paired
                // with it, the last page and ordinary spreads, as changePage does.
                if (viewer.viewHeight < viewW) {
                    float w = viewer.viewWidth;
                    if (viewer.contentInfo.binding.equals("1")) {
                        int page = viewer.currentPage;
                        if (page != 0 || !viewer.contentInfo.hasLinks) {
                            if (page == 0 && !viewer.contentInfo.isFree || page == 1 && viewer.contentInfo.hasLinks) {
                                float scaledW = viewer.pageWidth * viewer.currentScale;
                                if (w > scaledW) {
                                    startX = (w - scaledW) / 2.0F;
                                    endX = startX;
                                } else if (w <= scaledW && w > viewer.pageWidth / 2 * viewer.currentScale) {
                                    startX = 0.0F;
                                    endX = 0.0F;
                                } else {
                                    endX = w - viewer.pageWidth / 2 * viewer.currentScale;
                                    startX = 0.0F;
                                }
                            } else if (page == viewer.contentInfo.pages.size() - 1 && !viewer.contentInfo.isFree) {
                                float scaledW = viewer.pageWidth * viewer.currentScale;
                                if (!(w > scaledW)) {
                                    if (w <= scaledW && w > viewer.pageWidth / 2 * viewer.currentScale) {
                                        startX = w - scaledW;
                                        endX = startX;
                                    } else {
                                        endX = w - scaledW;
                                        startX = -(viewer.pageWidth / 2 * viewer.currentScale);
                                    }
                                } else {
                                    startX = (w - scaledW) / 2.0F;
                                    endX = startX;
                                }
                            } else {
                                float scaledW = viewer.pageWidth * viewer.currentScale;
                                if (!(w <= scaledW)) {
                                    startX = (w - scaledW) / 2.0F;
                                    endX = startX;
                                } else {
                                    endX = w - scaledW;
                                    startX = 0.0F;
                                }
                            }
                        } else {
                            float halfW = viewer.pageWidth * viewer.currentScale / 2.0F;
                            if (!(w > halfW)) {
                                endX = w - halfW;
                                startX = 0.0F;
                            } else {
                                startX = (w - halfW) / 2.0F;
                                endX = startX;
                            }
                        }
                    } else {
                        int page = viewer.currentPage;
                        if (page == 0 && viewer.contentInfo.hasLinks) {
                            float scaledW = viewer.pageWidth * viewer.currentScale;
                            float halfW = scaledW / 2.0F;
                            if (!(w > halfW)) {
                                endX = w - scaledW;
                                startX = -halfW;
                            } else {
                                startX = (w - scaledW * 3.0F / 2.0F) / 2.0F;
                                endX = startX;
                            }
                        } else if ((page != 0 || viewer.contentInfo.isFree) && (page != 1 || !viewer.contentInfo.hasLinks)) {
                            if (page == viewer.contentInfo.pages.size() - 1 && !viewer.contentInfo.isFree) {
                                float scaledW = viewer.pageWidth * viewer.currentScale;
                                if (!(w > scaledW)) {
                                    if (w <= scaledW && w > viewer.pageWidth / 2 * viewer.currentScale) {
                                        startX = 0.0F;
                                        endX = 0.0F;
                                    } else {
                                        endX = w - viewer.pageWidth / 2 * viewer.currentScale;
                                        startX = 0.0F;
                                    }
                                } else {
                                    startX = (w - scaledW) / 2.0F;
                                    endX = startX;
                                }
                            } else {
                                float scaledW = viewer.pageWidth * viewer.currentScale;
                                if (w <= scaledW) {
                                    endX = w - scaledW;
                                    startX = 0.0F;
                                } else {
                                    startX = (w - scaledW) / 2.0F;
                                    endX = startX;
                                }
                            }
                        } else {
                            float scaledW = viewer.pageWidth * viewer.currentScale;
                            if (!(w > scaledW)) {
                                if (w <= scaledW && w > viewer.pageWidth / 2 * viewer.currentScale) {
                                    startX = w - scaledW;
                                    endX = startX;
                                } else {
                                    endX = w - scaledW;
                                    startX = -(viewer.pageWidth / 2 * viewer.currentScale);
                                }
                            } else {
                                startX = (w - scaledW) / 2.0F;
                                endX = startX;
                            }
                        }
                    }
                } else {
                    // In portrait, a page that fits rests centred; a wider one ranges from width -
                    // scaledW up to 0.
                    float scaledW = viewer.pageWidth * viewer.currentScale;
                    if (!(width <= scaledW)) {
                        startX = (width - scaledW) / 2.0F;
                        endX = startX;
                    } else {
                        endX = -scaledW + width;
                        startX = 0.0F;
                    }
                }

                float currentX = values[2];
                float pastStart = currentX - startX;
                // A drag more than a fifth of the view past either bound turns the page: past
                // startX calls showNext, and past endX calls showPrevious. Smaller overshoots
                // slide back. A page already in bounds ends the snap at once and leaves filtering
                // as it was. Example: view 1000 gives threshold 200, so x 250 with startX 0 turns,
                // while x 100 slides back in steps of about 167 px.
                int threshold = viewer.viewWidth / 5;
                int goPrevious;
                int goNext;
                int towardStart;
                if (pastStart > threshold) {
                    goPrevious = 0;
                    goNext = 1;
                    towardStart = 1;
                } else {
                    float pastEnd = currentX - endX;
                    if (pastEnd < -threshold) {
                        step = -step;
                        goPrevious = 1;
                        goNext = 0;
                        towardStart = 1;
                    } else if (!(pastStart > 0.0F)) {
                        if (!(pastEnd < 0.0F)) {
                            viewer.isSnapping = false;
                            return;
                        }
                        goPrevious = 0;
                        goNext = 0;
                        towardStart = 0;
                    } else {
                        step = -step;
                        goPrevious = 0;
                        goNext = 0;
                        towardStart = 1;
                    }
                }

                // The slide-back loop stops once one more scaled step would cross the bound, sets
                // x exactly on it, and then hands over to the fling in case 2, which coasts on any
                // remaining velocity.
                if (goPrevious == 0 && goNext == 0) {
                    while (true) {
                        viewer.imageMatrix.getValues(values);
                        if (towardStart == 1 && viewer.currentScale * step + values[2] <= startX) {
                            values[2] = startX;
                            break;
                        }

                        if (towardStart == 0 && viewer.currentScale * step + values[2] >= endX) {
                            values[2] = endX;
                            break;
                        }

                        try {
                            Thread.sleep(16L);
                        } catch (InterruptedException ignored) {
                        }

                        dragBy(step, 0.0F);
                    }

                    viewer.imageMatrix.setValues(values);
                    dragBy(0.0F, 0.0F);
                    viewer.renderMode = 2;
                    viewer.renderExecutor.execute(this);
                } else {
                    // A turn clears the pending hit and the selection first.
                    viewer.pendingHit = null;
                    viewer.clearSelection();
                    if (viewer.isTapEnabled) {
                        // With isTapEnabled, the page keeps moving off screen by one step every 16
                        // ms until it has travelled a full view width, six or seven frames at a
                        // sixth per step, and only then turns. Without it the turn happens at
                        // once.
                        float moved = 0.0F;
                        while (true) {
                            viewer.imageMatrix.getValues(values);
                            if (goNext == 1 && moved >= viewer.viewWidth) {
                                showNext();
                                break;
                            }

                            if (goPrevious == 1 && -moved >= viewer.viewWidth) {
                                showPrevious();
                                break;
                            }

                            try {
                                Thread.sleep(16L);
                            } catch (InterruptedException ignored) {
                            }

                            dragBy(step, 0.0F);
                            moved += step;
                        }
                    } else if (goNext == 1) {
                        showNext();
                    } else if (goPrevious == 1) {
                        showPrevious();
                    }
                }

                viewer.isSnapping = false;
                viewer.bitmapPaint.setFilterBitmap(false);
                dragBy(0.0F, 0.0F);
                return;
            }
            case 4: {
                // Settles a page-curl flip. A forward flip completes once dragOffsetX is past a
                // sixth of the view width, and a backward flip from five sixths on. For example, a
                // view 1200 wide gives 200 and 1000.
                int completeFlip;
                if (viewer.forward ? viewer.dragOffsetX <= viewer.viewWidth / 6 : viewer.dragOffsetX < viewer.viewWidth / 6 * 5) {
                    completeFlip = 0;
                } else {
                    completeFlip = 1;
                }

                if (completeFlip == 1) {
                    // Completing moves dragOffsetX toward the view width by viewWidth / 15 + 1,
                    // which is 81 px for 1200. dragOffsetY moves toward clampY by a seventh of the
                    // gap plus 1. One step runs every 16 ms, overshoot is clamped to the target,
                    // and the loop stops once x reaches two thirds of the width and y equals
                    // clampY.
                    int stepX = viewer.viewWidth / 15 + 1;
                    int stepY = Math.abs(viewer.clampY - viewer.dragOffsetY) / 7 + 1;
                    do {
                        int offsetX = viewer.dragOffsetX;
                        int width = viewer.viewWidth;
                        if (offsetX < width) {
                            if ((viewer.dragOffsetX = offsetX + stepX) > width) {
                                viewer.dragOffsetX = width;
                            }
                        } else if (offsetX > width && (viewer.dragOffsetX = offsetX - stepX) < width) {
                            viewer.dragOffsetX = width;
                        }

                        int offsetY = viewer.dragOffsetY;
                        int limitY = viewer.clampY;
                        if (offsetY < limitY) {
                            if ((viewer.dragOffsetY = offsetY + stepY) > limitY) {
                                viewer.dragOffsetY = limitY;
                            }
                        } else if (offsetY > limitY && (viewer.dragOffsetY = offsetY - stepY) < limitY) {
                            viewer.dragOffsetY = limitY;
                        }

                        try {
                            Thread.sleep(16L);
                        } catch (InterruptedException ignored) {
                        }

                        dragBy(0.0F, 0.0F);
                    } while (viewer.dragOffsetX * 3 < viewer.viewWidth * 2 || viewer.dragOffsetY != viewer.clampY);
                } else {
                    // Cancelling moves dragOffsetX toward 0 with the same step sizes and stops
                    // once x is at most a third of the width and y equals clampY.
                    int stepX = viewer.viewWidth / 15 + 1;
                    int stepY = Math.abs(viewer.clampY - viewer.dragOffsetY) / 7 + 1;
                    do {
                        int offsetX = viewer.dragOffsetX;
                        if (offsetX < 0) {
                            int moved = offsetX + stepX;
                            if (moved > 0) {
                                viewer.dragOffsetX = 0;
                            } else {
                                viewer.dragOffsetX = moved;
                            }
                        } else if (offsetX > 0) {
                            int moved = offsetX - stepX;
                            if (moved < 0) {
                                viewer.dragOffsetX = 0;
                            } else {
                                viewer.dragOffsetX = moved;
                            }
                        }

                        int offsetY = viewer.dragOffsetY;
                        int limitY = viewer.clampY;
                        if (offsetY < limitY) {
                            int moved = offsetY + stepY;
                            if (moved > limitY) {
                                viewer.dragOffsetY = limitY;
                            } else {
                                viewer.dragOffsetY = moved;
                            }
                        } else if (offsetY > limitY) {
                            int moved = offsetY - stepY;
                            if (moved < limitY) {
                                viewer.dragOffsetY = limitY;
                            } else {
                                viewer.dragOffsetY = moved;
                            }
                        }

                        try {
                            Thread.sleep(16L);
                        } catch (InterruptedException ignored) {
                        }

                        dragBy(0.0F, 0.0F);
                    } while (viewer.dragOffsetX * 3 - viewer.viewWidth > 0 || viewer.dragOffsetY != viewer.clampY);
                }

                // With binding 1, a completed forward flip goes one page up, a backward flip with
                // completeFlip 0 goes one page down, and anything else stays, with wrapping at
                // both ends. The other binding mirrors the direction. changePage runs with swipe 0
                // in every case, so a cancelled flip still resets position and caches, and
                // isFlipping is cleared only afterwards.
                int targetPage;
                if (viewer.contentInfo.binding.equals("1")) {
                    boolean rightward = viewer.forward;
                    if (rightward && completeFlip == 1) {
                        targetPage = viewer.currentPage + 1;
                        if (targetPage > viewer.contentInfo.pages.size() - 1) {
                            targetPage = 0;
                        }
                    } else if (!rightward && completeFlip == 0) {
                        targetPage = viewer.currentPage - 1;
                        if (targetPage < 0) {
                            targetPage = viewer.contentInfo.pages.size() - 1;
                        }
                    } else {
                        targetPage = viewer.currentPage;
                    }

                    changePage(viewer.currentPage, targetPage, 0);
                    viewer.isFlipping = false;
                } else {
                    boolean rightward = viewer.forward;
                    if (rightward && completeFlip == 1) {
                        targetPage = viewer.currentPage - 1;
                        if (targetPage < 0) {
                            targetPage = viewer.contentInfo.pages.size() - 1;
                        }
                    } else if (!rightward && completeFlip == 0) {
                        targetPage = viewer.currentPage + 1;
                        if (targetPage > viewer.contentInfo.pages.size() - 1) {
                            targetPage = 0;
                        }
                    } else {
                        targetPage = viewer.currentPage;
                    }

                    changePage(viewer.currentPage, targetPage, 0);
                    viewer.isFlipping = false;
                }
                return;
            }
            case 5: {
                // Moves imageMatrix linearly to viewer.matrixValues in ten 16 ms frames, changing
                // translation and both scales by a tenth of the difference each time; for example,
                // scale 1 to 2 adds 0.1 per frame. Tiles are off during the move. The local array
                // is not re-read after dragBy, so clamping in one frame does not shift the next
                // frame's interpolation.
                float[] values = new float[9];
                viewer.imageMatrix.getValues(values);
                float startScale = values[0];
                float[] target = viewer.matrixValues;
                float endScale = target[0];
                float deltaX = target[2] - values[2];
                float deltaY = target[5] - values[5];
                float deltaScale = endScale - startScale;
                viewer.isZoomAnimating = false;
                for (int i = 0; i < 10; i++) {
                    values[2] = deltaX / 10.0F + values[2];
                    values[5] = deltaY / 10.0F + values[5];
                    float scaleStep = deltaScale / 10.0F;
                    float newScale = values[0] = values[0] + scaleStep;
                    values[4] += scaleStep;
                    viewer.currentScale = newScale;
                    viewer.imageMatrix.setValues(values);
                    dragBy(0.0F, 0.0F);
                    try {
                        Thread.sleep(16L);
                    } catch (InterruptedException ignored) {
                    }
                }

                // The exact target is applied at the end to remove float drift, then tiles are
                // turned on and the zoom flags are cleared.
                float[] finalValues = viewer.matrixValues;
                viewer.currentScale = finalValues[0];
                viewer.imageMatrix.setValues(finalValues);
                dragBy(0.0F, 0.0F);
                viewer.isZooming = false;
                viewer.isZoomAnimating = true;
                dragBy(0.0F, 0.0F);
                viewer.isZoomedIn = false;
                return;
            }
            // Unknown modes return without touching any state.
            default:
                return;
        }
    }
}
