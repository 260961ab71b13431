package app.scheduler;

/**
 * Marker type of the upload scheduler; it declares no methods.
 */
public interface Scheduler {
}
