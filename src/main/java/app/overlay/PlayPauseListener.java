package app.overlay;

/**
 * Marks the owner of a CustomVideoView that is told of play and pause. CustomVideoView casts it to
 * MoviePlayerAct.
 */
public interface PlayPauseListener {
}
