/*
 * Base class of a generated database. init takes the configuration and asks the subclass for its
 * open helper and invalidation tracker, and the transaction methods then work on the helper's
 * writable database. init must run before any other call, because openHelper is null until then.
 */
package unnamed;

import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class RoomDatabase {
    public SupportSQLiteOpenHelper openHelper;
    public InvalidationTracker invalidationTracker;
    public boolean allowMainThreadQueries;

    public final void init(DatabaseConfiguration configuration) {
        this.allowMainThreadQueries = configuration.allowMainThreadQueries;
        this.openHelper = createOpenHelper(configuration);
        // The tracker is created after openHelper is set, so a subclass's tracker can already
        // reach the helper.
        this.invalidationTracker = createInvalidationTracker();
    }

    public final SupportSQLiteOpenHelper getOpenHelper() {
        return openHelper;
    }

    public final SupportSQLiteDatabase getWritableDatabase() {
        // Casts the helper to DatabaseOpenHelper, so createOpenHelper must return one or this
        // throws ClassCastException.
        return ((DatabaseOpenHelper) openHelper).getWritableDatabase();
    }

    public final void assertNotMainThread() {
        // Throws only on the main looper's thread, and only when main-thread queries were not
        // allowed.
        if (!allowMainThreadQueries && Looper.getMainLooper().isCurrentThread()) {
            throw new IllegalStateException("Cannot access database on the main thread since it may potentially lock the UI for a long period of time.");
        }
    }

    /**
     * Callers pair this with endTransaction and call setTransactionSuccessful in between to
     * commit. Only beginTransaction checks the thread.
     */
    public final void beginTransaction() {
        assertNotMainThread();
        getWritableDatabase().db.beginTransaction();
    }

    public final void setTransactionSuccessful() {
        getWritableDatabase().db.setTransactionSuccessful();
    }

    public final void endTransaction() {
        getWritableDatabase().db.endTransaction();
    }

    public abstract void clearAllTables();

    public abstract InvalidationTracker createInvalidationTracker();

    public abstract SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config);

    public abstract List<Migration> getAutoMigrations(Map<Class<Object>, Object> autoMigrationSpecs);

    public abstract Set<Class<Object>> getRequiredAutoMigrationSpecs();

    public abstract Map<Class<?>, List<Class<?>>> getRequiredTypeConverters();
}
