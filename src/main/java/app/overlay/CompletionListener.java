/*
 * When playback completes, posts a DeferredAction with code 22 and this listener to the player's
 * UI handler so the follow-up runs there; with no handler the event is dropped.
 */
package app.overlay;

import android.media.MediaPlayer;
import android.os.Handler;

import app.clock.DeferredAction;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final BookViewerActivity player;

    public CompletionListener(BookViewerActivity player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        Handler handler = this.player.uiHandler;
        if (handler != null) {
            handler.post(new DeferredAction(22, this));
        }
    }
}
