package app.scheduler;

import app.backend.BackendRegistry;
import app.guard.EventGuard;
import app.stream.Stream;
import app.time.UptimeClock;
import app.transport.TransportRuntimeProvider;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * Stores its collaborators unchanged and performs no null checks.
 */
public final class SchedulerImpl implements Scheduler {
    /**
     * Logs under TransportRuntimeProvider's name, not this class's, so logging configuration must
     * target that name.
     */
    public static final Logger LOGGER = Logger.getLogger(TransportRuntimeProvider.class.getName());

    public final Executor executor;

    public final BackendRegistry backend;

    public final EventGuard guard;

    public final Stream wallClock;

    public final UptimeClock uptimeClock;

    public SchedulerImpl(
            Executor executor,
            BackendRegistry backend,
            EventGuard guard,
            Stream stream,
            UptimeClock uptimeClock
    ) {
        this.executor = executor;
        this.backend = backend;
        this.guard = guard;
        // The stream argument is kept as wallClock.
        this.wallClock = stream;
        this.uptimeClock = uptimeClock;
    }
}
