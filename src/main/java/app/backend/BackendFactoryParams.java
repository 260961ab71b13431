/*
 * Immutable holder of the Android context and two clocks that BackendRegistry copies into every
 * backend's creation context.
 */
package app.backend;

import android.content.Context;

import app.clock.Clock;

public final class BackendFactoryParams {
  public final Context context;
  
  public final Clock uptimeClock;
  
  public final Clock wallClock;
  
  public BackendFactoryParams(Context context, Clock uptimeClock, Clock wallClock) {
    this.context = context;
    this.uptimeClock = uptimeClock;
    this.wallClock = wallClock;
  }
}
