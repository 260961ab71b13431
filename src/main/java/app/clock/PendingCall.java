package app.clock;

/**
 * Stand-in for a merged library class (n0.a_2) whose one deferred call DeferredAction kind 27
 * makes.
 */
public interface PendingCall {
    void call();
}
