/*
 * Media controller for BookViewerActivity that stays on screen. The hide override does nothing, so
 * the base class's own hide requests are ignored, and only hideQuietly or the back key hide it
 * through super.hide. Back also stops and releases the activity's media player.
 */
package app.overlay;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;

import app.actionbar.ClickDispatcher;

public final class PlayerController extends MediaController {
    public final BookViewerActivity videoView;

    public PlayerController(BookViewerActivity videoView, BookViewerActivity viewerActivity) {
        super(viewerActivity);
        this.videoView = videoView;
    }

    public final void hideQuietly() {
        super.hide();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        BookViewerActivity bookViewerActivity = this.videoView;
        if (event != null) {
            event.toString();
        }
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        try {
            // release runs in finally even if stop throws, and any exception from either call is
            // swallowed; the field is nulled only after release returns.
            try {
                bookViewerActivity.mediaPlayer.stop();
            } finally {
                bookViewerActivity.mediaPlayer.release();
                bookViewerActivity.mediaPlayer = null;
            }
        } catch (Exception unused) {
            // ignored
        }
        super.hide();
        // Returning true consumes the back key, so it goes no further.
        return true;
    }

    @Override // android.widget.MediaController
    public final void hide() {
    }

    @Override // android.widget.MediaController
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        // The extra image view is added at wrap size in the top-right corner, and its clicks go to
        // ClickDispatcher with code 1.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        ImageView imageView = new ImageView(this.videoView.getApplicationContext());
        imageView.setImageResource(2131230915);
        imageView.setOnClickListener(new ClickDispatcher(1, this));
        addView(imageView, layoutParams);
    }
}
