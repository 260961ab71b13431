package app.overlay;

/**
 * Holds the viewer whose download log DeferredAction kind 20 sends.
 */
public final class ViewerWorker {
    public final BookViewerActivity viewer;

    public ViewerWorker(BookViewerActivity viewer) {
        this.viewer = viewer;
    }
}
