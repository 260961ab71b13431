package app.storage;

import app.lazy.LazyValue;

/**
 * Caches the value of the wrapped provider after the first call to {@link #get()}.
 */
public final class ScopedProvider implements LazyValue {
    /**
     * Sentinel distinct from every provided value, so a null result is cached like any other.
     */
    public static final Object UNINITIALIZED = new Object();

    /**
     * Wraps the given delegate in a {@link ScopedProvider} unless it already is one.
     */
    public static LazyValue wrapProvider(ProviderRef provider) {
        // The Object cast lets this compile, since ScopedProvider does not implement ProviderRef.
        if ((Object) provider instanceof ScopedProvider) {
            return provider;
        }
        return new ScopedProvider(provider);
    }

    public volatile ProviderRef provider;
    public volatile Object instance = UNINITIALIZED;

    public ScopedProvider(ProviderRef provider) {
        this.provider = provider;
    }

    @Override
    public final Object /* T */ get() {
        // Double-checked locking. The volatile fields make the stored instance visible to other
        // threads without locking after the first call.
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = instance;
                if (result == UNINITIALIZED) {
                    result = provider.get();
                    Object current = instance;
                    // provider.get() may re-enter get() on this thread, since synchronized is
                    // reentrant, and store a value first. A matching result is accepted; a
                    // different one throws.
                    if (current != UNINITIALIZED && current != result) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                                + current + " & " + result + ". This is likely due to a circular dependency.");
                    }
                    instance = result;
                    /*
                     * Null out the reference to the provider. We are never going to need it again,
                     * so we can make it eligible for GC.
                     */
                    provider = null;
                }
            }
        }
        return result;
    }
}
