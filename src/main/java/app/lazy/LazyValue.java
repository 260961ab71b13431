package app.lazy;

/**
 * A value that is fetched or built when asked for (a provider).
 */
public interface LazyValue {
    Object get();
}
