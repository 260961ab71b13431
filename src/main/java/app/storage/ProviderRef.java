/*
 * Adds no members: any ProviderRef is simply a LazyValue.
 */
package app.storage;

import app.lazy.LazyValue;

public interface ProviderRef extends LazyValue {}
