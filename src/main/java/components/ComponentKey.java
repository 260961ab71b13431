package components;

/**
 * Stand-in for firebase-components' CycleDetector.Dep (private): a provided type and whether it
 * is provided into a set, used as a map key.
 */
public final class ComponentKey {
    public final Object anInterface;
    public final boolean set;

    public ComponentKey(Object anInterface, boolean set) {
        this.anInterface = anInterface;
        this.set = set;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ComponentKey)) {
            return false;
        }
        ComponentKey other = (ComponentKey) obj;
        return other.anInterface.equals(anInterface) && other.set == set;
    }

    @Override
    public int hashCode() {
        return ((anInterface.hashCode() ^ 1000003) * 1000003) ^ Boolean.valueOf(set).hashCode();
    }
}
