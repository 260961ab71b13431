/*
 * Each MediaController call reads the activity's mediaPlayer field at that moment, so a player
 * swapped or cleared on the activity is picked up without rebinding.
 */
package app.overlay;

import android.media.MediaPlayer;
import android.widget.MediaController;

/**
 * Connects the viewer's media controller to the audio player of a link (BookViewerActivity.playAudio).
 * Every call goes to the activity's current mediaPlayer; with no player it reports nothing playing.
 */
public final class PlayerControl implements MediaController.MediaPlayerControl {

    public final BookViewerActivity activity;

    public PlayerControl(BookViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void start() {
        // Read once into a local, so the null check and the call use the same player even if the
        // field changes in between.
        MediaPlayer player = activity.mediaPlayer;
        if (player != null) {
            player.start();
        }
    }

    @Override
    public final void pause() {
        MediaPlayer player = activity.mediaPlayer;
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public final int getDuration() {
        MediaPlayer player = activity.mediaPlayer;
        // With no player, reports 0 ms.
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public final int getCurrentPosition() {
        MediaPlayer player = activity.mediaPlayer;
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public final void seekTo(int pos) {
        MediaPlayer player = activity.mediaPlayer;
        if (player != null) {
            player.seekTo(pos);
        }
    }

    @Override
    public final boolean isPlaying() {
        MediaPlayer player = activity.mediaPlayer;
        return player != null && player.isPlaying();
    }

    @Override
    public final int getBufferPercentage() {
        // Fixed at 0, so the controller shows no buffered range.
        return 0;
    }

    @Override
    public final boolean canPause() {
        // These return true even when there is no player; the calls then do nothing.
        return true;
    }

    @Override
    public final boolean canSeekBackward() {
        return true;
    }

    @Override
    public final boolean canSeekForward() {
        return true;
    }

    @Override
    public final int getAudioSessionId() {
        MediaPlayer player = activity.mediaPlayer;
        // 0 with no player.
        return player != null ? player.getAudioSessionId() : 0;
    }
}
