package app.overlay;

/**
 * Marks the owner a ContentCache reports to. ContentCache stores it and casts it to
 * BookViewerActivity when it queues downloads.
 */
public interface ContentListener {
}
