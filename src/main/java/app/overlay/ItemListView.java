/*
 * Page overlay view that turns touches into link actions. onTouch feeds every event to a
 * GestureDetector, and only onDown acts: it hit-tests the ContentAsset's links through the
 * overlay's scaled rectangles, opens the first tag of a matching link as a URL, and otherwise
 * starts the overlay's show sequence through AnimationTask. info and overlay are assigned from
 * outside and must be set before touches arrive.
 */
package app.overlay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.actionbar.ClickDispatcher;
import app.api.ContentAsset;
import app.clock.DeferredAction;
import app.contents.PageSlot;
import app.util.HttpUtils;

import java.util.ArrayList;

import selronix.jp.papers.R;

public final class ItemListView extends LinearLayout implements View.OnTouchListener, GestureDetector.OnGestureListener {

    public BookViewerActivity player;
    public final Context context;
    public int pageIndex;
    public FrameLayout controls;
    public final Handler handler;
    public int selectedIndex;
    public final DeferredAction tapHandler = new DeferredAction(23, this);
    public final int pageId;
    public OverlayView overlay;
    public final GestureDetector gestureDetector;
    public ContentAsset info;

    public ItemListView(Context context, int i3, ViewGroup viewGroup, Handler handler,
                        BookViewerActivity bookViewerActivity) {
        super(context);
        this.context = context;
        this.pageId = i3;
        this.handler = handler;
        player = bookViewerActivity;
        // inflate with a non-null root attaches the layout to viewGroup and returns that root, so
        // controls is viewGroup itself and the cancel lookup searches all of it.
        this.controls = (FrameLayout) LayoutInflater.from(context)
                .inflate(2131492916, viewGroup);
        ((Button) this.controls.findViewById(R.id.cancel)).setOnClickListener(
                new ClickDispatcher(2, this));
        this.gestureDetector = new GestureDetector(this);
    }

    public final void openUrl(PageSlot slot) {
        // Any missing piece (no tags, an empty array, or a null or empty first tag) ends the call
        // quietly; only tags[0] is ever used.
        if (slot.tags == null) {
            return;
        }
        if (slot.tags.length == 0) {
            return;
        }
        String s = slot.tags[0];
        if (s == null) {
            return;
        }
        if (s.equals("")) {
            return;
        }
        Context context = this.context;
        // Without a network connection nothing starts and no message is shown.
        if (HttpUtils.isNetworkConnected(context)) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(s));
            // NEW_TASK lets startActivity work when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // Links are tested in list order and the first whose scaled rectangle holds the touch
        // wins; coordinates are truncated to int for Rect.contains.
        ArrayList<PageSlot> arrayList = this.info.links;
        if (!(arrayList == null || arrayList.size() == 0)) {
            for (int i3 = 0; i3 < arrayList.size(); i3++) {
                PageSlot slot = arrayList.get(i3);
                if (this.overlay.scaleRect(slot, this.info).contains((int) x, (int) y)) {
                    // The link's url field holds a numeric type: 2 and 3 open the URL, and any
                    // other number still consumes the touch with no action.
                    switch (Integer.parseInt(slot.url)) {
                        case 2:
                            openUrl(slot);
                            break;
                        case 3:
                            openUrl(slot);
                            break;
                    }
                    return true;
                }
            }
        }
        // A touch outside every link starts the overlay's show sequence; the new thread only posts
        // work to the handler.
        OverlayView overlayView = this.overlay;
        if (overlayView != null) {
            new Thread(new AnimationTask(overlayView, 0)).start();
        }
        // Returning true from onDown lets GestureDetector keep tracking the gesture.
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f_2,
                                 float f2) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f_2,
                                  float f2) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Every event is consumed, so views beneath never receive these touches.
        this.gestureDetector.onTouchEvent(motionEvent);
        return true;
    }
}
