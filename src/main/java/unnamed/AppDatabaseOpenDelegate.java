/*
 * Creates and drops the app_state table, whose columns match the fields AppStateDao_Impl reads and
 * writes. version is the schema number for this layout.
 */
package unnamed;

/**
 * The app_state schema, one column for each AppState field.
 */
public final class AppDatabaseOpenDelegate {
    public final RoomDatabase database;
    public final int version = 1;

    public AppDatabaseOpenDelegate(RoomDatabase database) {
        this.database = database;
    }

    public final void createAllTables(SupportSQLiteDatabase db) {
        // IF NOT EXISTS lets this run on a file that already has the table. The two REAL columns
        // are NOT NULL, so every insert must supply numbers.
        db.execSQL("CREATE TABLE IF NOT EXISTS `app_state` (`id` INTEGER NOT NULL, `jsonData` TEXT, "
                + "`homeAddress` TEXT, `direccionHogar` TEXT, `latitudHogar` REAL NOT NULL, "
                + "`longitudHogar` REAL NOT NULL, PRIMARY KEY(`id`))");
    }

    public final void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `app_state`");
    }
}
