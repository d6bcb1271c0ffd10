/*
 * Bundles the settings a database is opened with: the context, file name, helper factory and three
 * flags, all fixed at construction.
 */
package unnamed;

import android.content.Context;

public final class DatabaseConfiguration {
    public final Context context;
    public final String name;
    public final SupportSQLiteOpenHelper.Factory sqliteOpenHelperFactory;
    public final boolean requireMigration;
    public final boolean allowDestructiveMigrationOnDowngrade;
    public final boolean allowMainThreadQueries;

    /**
     * Arguments are stored as given with no checks, so any validation is left to whoever reads
     * them.
     */
    public DatabaseConfiguration(Context context, String name, SupportSQLiteOpenHelper.Factory sqliteOpenHelperFactory,
                                 boolean requireMigration, boolean allowDestructiveMigrationOnDowngrade,
                                 boolean allowMainThreadQueries) {
        this.context = context;
        this.name = name;
        this.sqliteOpenHelperFactory = sqliteOpenHelperFactory;
        this.requireMigration = requireMigration;
        this.allowDestructiveMigrationOnDowngrade = allowDestructiveMigrationOnDowngrade;
        this.allowMainThreadQueries = allowMainThreadQueries;
    }
}
