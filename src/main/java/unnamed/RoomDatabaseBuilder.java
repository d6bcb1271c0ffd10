/*
 * Gathers the migration and threading flags, then builds the database by reflection.
 */
package unnamed;

import android.content.Context;

public final class RoomDatabaseBuilder {
    public final Context context;
    public final Class<? extends RoomDatabase> klass;
    public final String name;
    /**
     * Starts true, so an upgrade without a migration throws in RoomOpenHelper.onMigrate unless
     * this is turned off.
     */
    public boolean requireMigration = true;
    public boolean allowDestructiveMigrationOnDowngrade;
    public boolean allowMainThreadQueries;

    public RoomDatabaseBuilder(Context context, Class<? extends RoomDatabase> klass, String name) {
        this.context = context;
        this.klass = klass;
        this.name = name;
    }

    /**
     * Creates the generated <Class>_Impl next to the database class and hands it its
     * configuration. The database file opens on first use.
     */
    public final RoomDatabase build() {
        try {
            // For a class com.x.AppDatabase this loads com.x.AppDatabase_Impl. That class needs a
            // no-argument constructor this code is allowed to call.
            RoomDatabase db = (RoomDatabase) Class.forName(klass.getName() + "_Impl").getDeclaredConstructor().newInstance();
            db.init(new DatabaseConfiguration(context, name, DatabaseOpenHelper::new, requireMigration,
                    allowDestructiveMigrationOnDowngrade, allowMainThreadQueries));
            return db;
        } catch (ReflectiveOperationException e) {
            // Every reflective failure, from a missing class to an inaccessible constructor,
            // becomes an unchecked RuntimeException with the cause attached.
            throw new RuntimeException("Cannot create an implementation of " + klass.getName(), e);
        }
    }
}
