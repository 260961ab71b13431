package app.eventstore;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for transport-runtime's SchemaManager (package-private constructor): the event
 * database's schema version, context and file name, and the list of its migration steps.
 */
public final class EventSchemaHelper {
    public static final List MIGRATIONS = new ArrayList();

    public final int schemaVersion;
    public final Context context;
    public final String databaseName;

    public EventSchemaHelper(int schemaVersion, Context context, String databaseName) {
        this.schemaVersion = schemaVersion;
        this.context = context;
        this.databaseName = databaseName;
    }
}
