/*
 * Adapts the platform SQLiteOpenHelper to the SupportSQLite types. Each lifecycle event wraps the
 * raw database and forwards it to RoomOpenHelper, and getWritableDatabase wraps its result the
 * same way. The schema version comes from the callback's delegate, so the platform helper chooses
 * create, upgrade or downgrade by comparing it with the stored version.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The platform SQLiteOpenHelper behind Room, passing its events to the RoomOpenHelper callback.
 */
public final class DatabaseOpenHelper implements SupportSQLiteOpenHelper {
    public final SQLiteOpenHelper helper;

    public DatabaseOpenHelper(OpenHelperConfiguration configuration) {
        RoomOpenHelper callback = configuration.callback;
        // A null factory gives the platform's default cursor factory.
        this.helper = new SQLiteOpenHelper(configuration.context, configuration.name, null, callback.delegate.version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                callback.onCreate(new SupportSQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Upgrade and downgrade share onMigrate; the last argument tells them apart, false
                // for an upgrade and true for a downgrade.
                callback.onMigrate(new SupportSQLiteDatabase(db), oldVersion, newVersion, false);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                callback.onMigrate(new SupportSQLiteDatabase(db), oldVersion, newVersion, true);
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                callback.onOpen(new SupportSQLiteDatabase(db));
            }
        };
    }

    public final SupportSQLiteDatabase getWritableDatabase() {
        // Each call makes a new wrapper. The first call creates or migrates the file through the
        // callbacks above.
        return new SupportSQLiteDatabase(helper.getWritableDatabase());
    }
}
