/*
 * Stores the database, the shadow-table and view-table maps, and the tracked table names as given.
 * The varargs gather the names into an array, which is empty when none are passed.
 */
package unnamed;

import java.util.Map;
import java.util.Set;

/**
 * The tables whose changes the database tracks.
 */
public final class InvalidationTracker {
    public final RoomDatabase database;
    public final Map<String, String> shadowTablesMap;
    public final Map<String, Set<String>> viewTables;
    public final String[] tableNames;

    public InvalidationTracker(RoomDatabase database, Map<String, String> shadowTablesMap,
                               Map<String, Set<String>> viewTables, String... tableNames) {
        this.database = database;
        this.shadowTablesMap = shadowTablesMap;
        this.viewTables = viewTables;
        this.tableNames = tableNames;
    }
}
