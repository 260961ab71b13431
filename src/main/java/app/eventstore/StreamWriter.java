package app.eventstore;

import app.clock.Clock;

/**
 * Stand-in for transport-runtime's SQLiteEventStore (package-private constructor): the event store
 * built from its wall and monotonic clocks, its limits and its schema.
 */
public final class StreamWriter {
    public final Clock wallClock;
    public final Clock monotonicClock;
    public final StoreConfig config;
    public final EventSchemaHelper schemaHelper;

    public StreamWriter(Clock wallClock, Clock monotonicClock, StoreConfig config, EventSchemaHelper schemaHelper) {
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
        this.config = config;
        this.schemaHelper = schemaHelper;
    }
}
