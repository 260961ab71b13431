/*
 * Creates transport backends by name on first use and caches them. get looks up a factory through
 * factoryLookup, builds the backend from the shared params plus the name, and stores it so later
 * calls for that name return the same instance.
 */
package app.backend;

import android.content.Context;

import com.google.android.datatransport.runtime.backends.BackendFactory;
import com.google.android.datatransport.runtime.backends.CreationContext;
import com.google.android.datatransport.runtime.backends.TransportBackend;

import java.util.HashMap;

import app.clock.Clock;
import app.net.TaskHolder;

public final class BackendRegistry {
  /**
   * Name-to-backend cache, read and written inside the synchronized get so that lookups and
   * inserts don't race.
   */
  public final HashMap backends;
  
  public final TaskHolder factoryLookup;
  
  public final BackendFactoryParams params;
  
  public BackendRegistry(Context context, BackendFactoryParams params) {
    TaskHolder lookup = new TaskHolder(9, context);
    this.backends = new HashMap<Object, Object>();
    this.factoryLookup = lookup;
    this.params = params;
  }
  
  public final synchronized TransportBackend get(String name) {
    if (this.backends.containsKey(name))
      return (TransportBackend)this.backends.get(name); 
    BackendFactory factory = this.factoryLookup.createBackendFactory(name);
    // A missing factory is not cached, so a later call with the same name looks it up again.
    if (factory == null)
      return null; 
    BackendFactoryParams creationParams = this.params;
    Context context = creationParams.context;
    Clock uptimeClock = creationParams.uptimeClock;
    Clock wallClock = creationParams.wallClock;
    // uptimeClock holds the wall clock (kind 24) and wallClock the monotonic one (kind 23).
    TransportBackend backend = factory.create(CreationContext.create(context, uptimeClock, wallClock, name));
    this.backends.put(name, backend);
    return backend;
  }
}
