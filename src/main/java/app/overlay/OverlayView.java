/*
 * Draws colored rectangles over the clickable slots of pages, in one of two modes set by the
 * constructor. Mode 0 serves the book viewer: onDraw reads the activity's current page or spread,
 * imageMatrix and currentScale, and draws each page's slots plus the slots of any region asset
 * found in hitCache. Mode 1 serves an ItemListView and fits a single asset into the view with
 * scaleRect. In both modes each rectangle's color is parsed from the slot's caption, and a caption
 * that fails to parse skips that rectangle.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import app.api.ContentAsset;
import app.contents.ContentRegion;
import app.contents.PageSlot;

import java.util.ArrayList;

public final class OverlayView extends View {
    /**
     * Chooses the drawing path in onDraw: 0 from the activity constructor, 1 from the list-view
     * constructor.
     */
    public final int mode;
    /**
     * In mode 1 this is the ItemListView whose info and sizes drive scaleRect; in mode 0 it holds
     * an AnimRunnable.
     */
    public final Object source;
    /**
     * In mode 0 this is the BookViewerActivity cast by onDraw and drawItems; in mode 1 it holds an
     * AnimationTask.
     */
    public final Object owner;

    /**
     * One Paint is reused for every rectangle; its color is reset from each caption before
     * drawing.
     */
    public final Paint p;

    @Override
    public final void onDraw(Canvas canvas) {
        // Mode 1 maps each slot of the list's asset through scaleRect. A slot whose scaled left
        // and bottom are both 0 is skipped. A slot whose caption Color.parseColor rejects is
        // skipped too, as in drawItems.
        if (mode != 0) {
            super.onDraw(canvas);
            final ContentAsset asset = ((ItemListView) source).info;
            ArrayList<PageSlot> slots = asset.links;
            if (slots == null || slots.size() == 0) {
                return;
            }
            for (int i = 0; i < slots.size(); i++) {
                PageSlot slot = slots.get(i);
                Rect scaled = scaleRect(slot, asset);
                if (scaled.left != 0 || scaled.bottom != 0) {
                    try {
                        int colorValue = Color.parseColor(slot.caption);
                        p.setColor(colorValue);
                        canvas.drawRect(scaled, p);
                    } catch (Exception e) {
                    }
                }
            }
            return;
        }
        super.onDraw(canvas);
        BookViewerActivity activity = (BookViewerActivity) owner;
        // Portrait (width < height) shows only currentPage. Landscape shows a two-page spread.
        // slotBusy[0] hides the overlay in both orientations; slotBusy[1] hides it only in
        // landscape.
        if (activity.viewWidth < activity.viewHeight) {
            if (activity.slotBusy[0]) {
                return;
            } else {
                // Portrait draws only this page, with no horizontal offset.
                final int pageIdx = activity.currentPage;

                ArrayList<PageSlot> mainSlots = activity.contentInfo.pages.get(pageIdx).links;
                if (mainSlots != null) {
                    drawItems(canvas, mainSlots, 0, null, null);
                }
                ArrayList<ContentRegion> regions = activity.contentInfo.pages.get(pageIdx).regions;
                for (int i = 0; i < regions.size(); i++) {
                    String regionId = regions.get(i).regionId;
                    if (regionId != null) {
                        if (activity.hitCache != null) {
                            // Region assets are looked up by page index and region id joined with
                            // an underscore, so page 3 and region "a" give "3_a". A region with no
                            // cached asset draws nothing.
                            if (activity.hitCache.get(activity.currentPage + "_" + regionId) != null) {
                                drawItems(canvas, activity.hitCache.get(activity.currentPage + "_" + regionId).links, 0, regions.get(i), activity.hitCache.get(activity.currentPage + "_" + regionId));
                            }
                        }
                    }
                }
            }
        } else {
            if (activity.slotBusy[0]) {
                return;
            } else if (activity.slotBusy[1]) {
                return;
            } else {
                // Each entry is a page index, or negative when that side of the spread is empty;
                // only entries 0 and 1 are read.
                final int[] pageIndices = activity.computePageIndexes();

                for (int i = 0; i < 2; i++) {
                    if (pageIndices[i] >= 0) {
                        // the second page of a spread is shifted right by the width of the first
                        float offsetX = i == 0 ? 0 : (float) activity.contentInfo.pages.get(activity.currentPage).imageSet.parts.width;
                        ArrayList<PageSlot> mainSlots = activity.contentInfo.pages.get(pageIndices[i]).links;
                        activity.hitCache.get("");
                        if (mainSlots != null) {
                            drawItems(canvas, mainSlots, offsetX, null, null);
                        }

                        ArrayList<ContentRegion> regions = activity.contentInfo.pages.get(pageIndices[i]).regions;
                        for (int j = 0; j < regions.size(); j++) {
                            String regionId = regions.get(j).regionId;
                            if (regionId != null) {
                                if (activity.hitCache != null) {
                                    if (activity.hitCache.get(pageIndices[i] + "_" + regionId) != null) {
                                        // Region slots on the second page get the same offsetX,
                                        // which drawItems adds inside the region's own placement.
                                        drawItems(canvas, activity.hitCache.get(pageIndices[i] + "_" + regionId).links, offsetX, regions.get(j), activity.hitCache.get(pageIndices[i] + "_" + regionId));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws each enabled slot in items onto canvas. With no region or no asset, slot bounds are
     * page coordinates: they are shifted by leftAdjustment, scaled by the activity's currentScale
     * and moved by imageMatrix's translation. With both, slot bounds are asset coordinates, first
     * fitted into the region as in OverlayRectUtils.mapRectInBitmap. Null or empty items draw
     * nothing.
     */
    public void drawItems(Canvas canvas, ArrayList<PageSlot> items, float leftAdjustment, ContentRegion region, ContentAsset contentAsset) {

        Paint paint = this.p;
        Rect rect;
        BookViewerActivity parentActivity = (BookViewerActivity) owner;
        if (items == null || items.size() == 0) {
            return;
        }
        float[] matrixValues = new float[9];
        parentActivity.imageMatrix.getValues(matrixValues);

        for (int idx = 0; idx < items.size(); idx++) {
            PageSlot slot = items.get(idx);
            if (region == null || contentAsset == null) {
                rect = new Rect(0, 0, 0, 0);
                if (parentActivity.imageMatrix != null && slot != null) {
                    // Example: left 10, leftAdjustment 500, currentScale 2 and X translation -40
                    // give (10 + 500) * 2 - 40 = 980.
                    float scale = parentActivity.currentScale;
                    float[] mtx = new float[9];
                    parentActivity.imageMatrix.getValues(mtx);
                    float x1 = (slot.bounds.left + leftAdjustment) * scale + mtx[2];
                    float x2 = (slot.bounds.right + leftAdjustment) * scale + mtx[2];
                    float y1 = slot.bounds.top * scale + mtx[5];
                    float y2 = slot.bounds.bottom * scale + mtx[5];
                    rect = new Rect((int) x1, (int) y1, (int) x2, (int) y2);
                }
                // A rect with left and bottom both 0 is the unmapped fallback and is skipped.
                // Slots whose enabled flag is false are skipped as well.
                if ((rect.left != 0 || rect.bottom != 0) && slot.enabled) {

                    try {
                        paint.setColor(Color.parseColor(slot.caption));
                        canvas.drawRect(rect, paint);
                    } catch (Exception e) {
                    }

                }
            } else {

                rect = new Rect(0, 0, 0, 0);
                if (parentActivity.imageMatrix != null && slot != null) {
                    float scale = parentActivity.currentScale;
                    float[] mtx = new float[9];
                    parentActivity.imageMatrix.getValues(mtx);
                    // fit the asset into the region's width and center it vertically
                    float rw = (float) (region.bounds.right - region.bounds.left);
                    // Example: a region 400 wide and 600 tall holding an asset of width 200,
                    // height 100 and scale 2 gives scaleFactor 400 / 200 * 2 = 4. yCenter is then
                    // (600 - 4 * 100 / 2) / 2 = 200, so a slot top of 10 lands 240 below
                    // region.bounds.top before the view scale.
                    float scaleFactor = rw / (float) (contentAsset.width);
                    scaleFactor *= contentAsset.scale;
                    float yCenter = (region.bounds.bottom - region.bounds.top - scaleFactor * (contentAsset.height) / contentAsset.scale) / 2;
                    float x1 = (slot.bounds.left * scaleFactor + leftAdjustment + region.bounds.left) * scale + mtx[2];
                    float x2 = (slot.bounds.right * scaleFactor + leftAdjustment + region.bounds.left) * scale + mtx[2];
                    float y1 = (slot.bounds.top * scaleFactor + region.bounds.top + yCenter) * scale + mtx[5];
                    float y2 = (slot.bounds.bottom * scaleFactor + region.bounds.top + yCenter) * scale + mtx[5];
                    rect = new Rect((int) x1, (int) y1, (int) x2, (int) y2);
                }
                if (rect.left != 0 || rect.bottom != 0) {

                    if (slot.enabled) {

                        try {
                            paint.setColor(Color.parseColor(slot.caption));
                            canvas.drawRect(rect, paint);
                        } catch (Exception e) {
                        }

                    }

                }
            }
        }

    }

    /**
     * Sets mode 0. The view starts hidden (GONE), so it draws nothing until made visible.
     */
    public OverlayView(Context context, BookViewerActivity activity) {
        super(context);
        this.mode = 0;
        this.source = new AnimRunnable(this, 1);
        this.p = new Paint();
        setVisibility(GONE);
        this.owner = activity;
    }

    /**
     * Sets mode 1; this view also starts hidden.
     */
    public OverlayView(ItemListView listView, Context context) {
        super(context);
        this.mode = 1;
        this.source = listView;
        this.owner = new AnimationTask(this, 1);
        this.p = new Paint();
        setVisibility(GONE);
    }


    @Override
    public final void onDetachedFromWindow() {
        if (mode == 0) {
            super.onDetachedFromWindow();
        } else {
            super.onDetachedFromWindow();
        }
    }

    /**
     * Fits content inside this view's measured size, keeping the aspect ratio and centering along
     * the slack axis. The content width is the list's selectedIndex and its height is pageIndex,
     * both divided by asset.scale. Example: a view 1000 by 800 with selectedIndex 2000, pageIndex
     * 1000 and scale 1 gives factors 0.5 and 0.8, so 0.5 is used. The content becomes 1000 by 500,
     * yOffset is (800 - 500) / 2 = 150, and a slot left of 100 maps to 50.
     */
    public Rect scaleRect(PageSlot slot, ContentAsset asset) {
        // Before measurement both sizes are 0, which makes every scaled rect empty at 0, 0, so
        // onDraw skips it.
        float viewW = getMeasuredWidth();
        float contentW = ((ItemListView) source).selectedIndex / asset.scale;
        float scaleFactorW = viewW / contentW;
        float viewH = getMeasuredHeight();
        float contentH = ((ItemListView) source).pageIndex / asset.scale;
        float scaleFactorH = viewH / contentH;
        float scaleFactor = Math.min(scaleFactorW, scaleFactorH);
        float newW = (float) ((ItemListView) source).selectedIndex / asset.scale * scaleFactor;
        float newH = (float) ((ItemListView) source).pageIndex / asset.scale * scaleFactor;
        float xOffset = 0;
        float yOffset = 0;
        if (scaleFactorW < scaleFactorH) {
            yOffset = (viewH - newH) / 2;
        } else {
            xOffset = (viewW - newW) / 2;
        }
        float left = slot.bounds.left * scaleFactor + xOffset;
        float right = slot.bounds.right * scaleFactor + xOffset;
        float top = slot.bounds.top * scaleFactor + yOffset;
        float bottom = slot.bounds.bottom * scaleFactor + yOffset;
        return new Rect((int) left, (int) top, (int) right, (int) bottom);
    }

    /**
     * Each call starts a fresh thread running a new AnimRunnable with argument 0.
     */
    public void startThread() {
        new Thread(new AnimRunnable(this, 0)).start();
    }

}
