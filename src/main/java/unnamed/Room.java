/*
 * A static entry point that returns a new RoomDatabaseBuilder for a database class and a name.
 */
package unnamed;

import android.content.Context;

public final class Room {

    public static RoomDatabaseBuilder databaseBuilder(Context context, Class<? extends RoomDatabase> klass, String name) {
        return new RoomDatabaseBuilder(context, klass, name);
    }
}
