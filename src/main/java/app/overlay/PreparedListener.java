/*
 * When the media player finishes preparing, posts a DeferredAction with code 21 and this listener
 * to the player's UI handler; with no handler the event is dropped.
 */
package app.overlay;

import android.media.MediaPlayer;
import android.os.Handler;

import app.clock.DeferredAction;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final BookViewerActivity player;

    public PreparedListener(BookViewerActivity player) {
        this.player = player;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        Handler handler = this.player.uiHandler;
        if (handler != null) {
            handler.post(new DeferredAction(21, this));
        }
    }
}
