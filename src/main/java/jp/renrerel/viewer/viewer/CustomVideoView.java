/*
 * VideoView that reports play and pause to its MoviePlayerAct listener, which records ad playback
 * starts and stops when the video is an ad.
 */
package jp.renrerel.viewer.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import app.overlay.PlayPauseListener;

public class CustomVideoView extends VideoView {

  public PlayPauseListener playPauseListener;

  public CustomVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public final void pause() {
    super.pause();
    if (this.playPauseListener != null) {
      // The listener must be a MoviePlayerAct; any other PlayPauseListener fails this cast.
      MoviePlayerAct player = (MoviePlayerAct) this.playPauseListener;
      if (player.isAd == true) {
        player.recordPlayback(false, false);
      }
    }
  }

  public void setPlayPauseListener(PlayPauseListener listener) {
    this.playPauseListener = listener;
  }

  @Override
  public final void start() {
    super.start();
    if (this.playPauseListener != null) {
      MoviePlayerAct player = (MoviePlayerAct) this.playPauseListener;
      // A negative duration, which VideoView reports before the media is prepared, skips the start
      // record.
      if (player.videoView.getDuration() >= 0 && player.isAd == true) {
        player.recordPlayback(true, false);
      }
    }
  }

}
