/*
 * Weakly holds a Throwable and compares by referent identity, so it can key a map without keeping
 * exceptions alive or relying on their own equals.
 */
package app.support;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public final class IdentityWeakReference extends WeakReference<Throwable> {
    public final int hash;

    public IdentityWeakReference(Throwable referent, ReferenceQueue<? super Throwable> queue) {
        super(referent, queue);
        // The hash is taken now so it stays stable after the referent is cleared.
        this.hash = System.identityHashCode(referent);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || object.getClass() != IdentityWeakReference.class) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final IdentityWeakReference other = (IdentityWeakReference) object;
        return this.hash == other.hash && this.get() == other.get();
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
