/*
 * onCreate, and onMigrate through it, end by writing the identity hash into room_master_table.
 * onOpen then reads the hash back and compares it. The configuration's flags decide whether
 * onMigrate may drop data.
 */
package unnamed;

import android.database.Cursor;

/**
 * Creates the schema on a new file, checks the identity hash on open, and falls back to a
 * destructive migration where the configuration allows it.
 */
public final class RoomOpenHelper {
    public final DatabaseConfiguration configuration;
    public final AppDatabaseOpenDelegate delegate;
    public final String identityHash;
    public final String legacyHash;

    public RoomOpenHelper(DatabaseConfiguration configuration, AppDatabaseOpenDelegate delegate, String identityHash, String legacyHash) {
        this.configuration = configuration;
        this.delegate = delegate;
        this.identityHash = identityHash;
        this.legacyHash = legacyHash;
    }

    public final void onCreate(SupportSQLiteDatabase db) {
        delegate.createAllTables(db);
        writeIdentityHash(db);
    }

    public final void onMigrate(SupportSQLiteDatabase db, int oldVersion, int newVersion, boolean downgrade) {
        // Downgrades follow allowDestructiveMigrationOnDowngrade, and upgrades follow the inverse
        // of requireMigration. With the builder's defaults, an upgrade from version 1 to 2 throws
        // here.
        boolean destructive = downgrade ? configuration.allowDestructiveMigrationOnDowngrade : !configuration.requireMigration;
        if (!destructive) {
            throw new IllegalStateException("A migration from " + oldVersion + " to " + newVersion + " was required but not found.");
        }
        delegate.dropAllTables(db);
        // The tables are dropped first, then onCreate rebuilds the schema and rewrites the hash,
        // so the next onOpen passes.
        onCreate(db);
    }

    public final void onOpen(SupportSQLiteDatabase db) {
        String found = "";
        // Only row 42 is read. try-with-resources closes the cursor even if reading throws.
        try (Cursor cursor = db.query("SELECT identity_hash FROM room_master_table WHERE id = 42 LIMIT 1")) {
            if (cursor.moveToFirst()) {
                found = cursor.getString(0);
            }
        }
        // Either the current hash or the legacy hash is accepted. If the table has no row, found
        // keeps its initial value.
        if (!identityHash.equals(found) && !legacyHash.equals(found)) {
            throw new IllegalStateException("Room cannot verify the data integrity. Expected identity hash: "
                    + identityHash + ", found: " + found);
        }
    }

    public final void writeIdentityHash(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY, identity_hash TEXT)");
        // INSERT OR REPLACE on primary key 42 keeps a single row, which is overwritten on each
        // call.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id, identity_hash) VALUES (42, ?)", new Object[]{identityHash});
    }
}
