/*
 * Returns the single object given at construction from every get() call.
 */
package app.storage;

public final class ConstantProvider implements ProviderRef {

    public final Object instance;

    public ConstantProvider(Object instance) {
        this.instance = instance;
    }

    @Override
    public Object get() {
        return instance;
    }
}
