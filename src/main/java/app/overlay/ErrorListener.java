/*
 * On any media player error, shows dialog 2; returning true marks the error handled, so the player
 * does not call its completion listener.
 */
package app.overlay;

import android.media.MediaPlayer;

import jp.renrerel.viewer.viewer.MoviePlayerAct;

public final class ErrorListener implements MediaPlayer.OnErrorListener {
    public final MoviePlayerAct activity;

    public ErrorListener(MoviePlayerAct activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        this.activity.showDialog(2);
        return true;
    }
}
