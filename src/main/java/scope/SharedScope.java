package scope;

/**
 * Stand-in for the shared (process-wide) instance holder of firebase-common's platform-info code
 * that ReaderUtils keeps in its static sharedScope field. Nothing reads it.
 */
public final class SharedScope {
}
