/*
 * Hands out one process-wide Room database, built on first request with double-checked locking on
 * the class so concurrent callers share one instance; data is reached through appStateDao().
 */
package com.galreto.bipolarecarepluss;

import android.content.Context;

import unnamed.Room;
import unnamed.RoomDatabase;
import unnamed.RoomDatabaseBuilder;

public abstract class AppDatabase extends RoomDatabase {
    public abstract AppStateDao appStateDao();

    private static volatile AppDatabase INSTANCE;

    public static AppDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    RoomDatabaseBuilder builder = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "bipolar_care_db");
                    builder.requireMigration = false;
                    // A schema downgrade wipes and recreates the database rather than failing, so
                    // stored state is lost.
                    builder.allowDestructiveMigrationOnDowngrade = true;
                    builder.allowMainThreadQueries = true;
                    INSTANCE = (AppDatabase) builder.build();
                }
            }
        }
        return INSTANCE;
    }
}
