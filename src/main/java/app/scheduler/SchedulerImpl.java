/*
 * Holds the dependencies a scheduler needs: an executor, a backend registry, a work scheduler, an
 * event store and a synchronization guard. All five are set once in the constructor and exposed as
 * public final fields. No scheduling logic of its own is shown here. Field names do not follow the
 * types: guard is the WorkScheduler, wallClock the EventStore and uptimeClock the
 * SynchronizationGuard.
 */
package app.scheduler;

import app.backend.BackendRegistry;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.TransportRuntime;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class SchedulerImpl implements Scheduler {
    /**
     * Logs under TransportRuntime's name, not this class's, so logging configuration must
     * target that name.
     */
    public static final Logger LOGGER = Logger.getLogger(TransportRuntime.class.getName());

    public final Executor executor;

    public final BackendRegistry backend;

    public final WorkScheduler guard;

    public final EventStore wallClock;

    public final SynchronizationGuard uptimeClock;

    public SchedulerImpl(
            Executor executor,
            BackendRegistry backend,
            WorkScheduler guard,
            EventStore stream,
            SynchronizationGuard uptimeClock
    ) {
        this.executor = executor;
        this.backend = backend;
        this.guard = guard;
        // The stream constructor parameter, an EventStore, is stored in the field named wallClock.
        this.wallClock = stream;
        this.uptimeClock = uptimeClock;
    }
}
