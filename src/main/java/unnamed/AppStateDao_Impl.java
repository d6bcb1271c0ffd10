/*
 * Reads and writes app_state through raw SQL on the writable database. getState maps the row's
 * columns by position into an AppState. insert overwrites the whole row for the state's id.
 * actualizarDireccionHogar makes sure row 1 exists before changing its address, and
 * getDireccionHogar reads that one column.
 */
package unnamed;

import android.database.Cursor;

import com.galreto.bipolarecarepluss.AppState;
import com.galreto.bipolarecarepluss.AppStateDao;

/**
 * AppStateDao over the app_state table. The app keeps one row, id 1.
 */
public final class AppStateDao_Impl implements AppStateDao {
    public final RoomDatabase database;

    public AppStateDao_Impl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public final AppState getState() {
        // The SELECT's column order fixes the indexes used below: 0 id, 1 jsonData, 2
        // direccionHogar, 3 latitudHogar, 4 longitudHogar, 5 homeAddress. Change the query and the
        // indexes together.
        try (Cursor c = database.getWritableDatabase().query(
                "SELECT `id`, `jsonData`, `direccionHogar`, `latitudHogar`, `longitudHogar`, `homeAddress` FROM `app_state` WHERE `id` = ? LIMIT 1",
                new String[]{"1"})) {
            if (!c.moveToFirst()) {
                // With no saved row yet this returns null, which actualizarDireccionHogar checks
                // for.
                return null;
            }
            AppState state = new AppState(c.getInt(0), c.getString(1), c.getString(2), c.getDouble(3), c.getDouble(4));
            // homeAddress is not a constructor argument, so it is set afterwards.
            state.homeAddress = c.getString(5);
            return state;
        }
    }

    @Override
    public final void insert(AppState state) {
        // INSERT OR REPLACE rewrites any row with the same id in full, so every column takes the
        // state's value, nulls included.
        database.getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO `app_state` (`id`, `jsonData`, `homeAddress`, `direccionHogar`, `latitudHogar`, `longitudHogar`) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{state.id, state.jsonData, state.homeAddress, state.getDireccionHogar(),
                        state.getLatitudHogar(), state.getLongitudHogar()});
    }

    @Override
    public final void saveState(AppState state) {
        insert(state);
    }

    @Override
    public final void actualizarDireccionHogar(String direccion) {
        // Before any state was saved, row 1 does not exist yet for the UPDATE to change.
        if (getState() == null) {
            insert(new AppState());
        }
        // Only direccionHogar changes; the other columns keep their stored values.
        database.getWritableDatabase().execSQL("UPDATE `app_state` SET `direccionHogar` = ? WHERE `id` = ?", new Object[]{direccion, 1});
    }

    @Override
    public final String getDireccionHogar() {
        try (Cursor c = database.getWritableDatabase().query("SELECT `direccionHogar` FROM `app_state` WHERE `id` = ? LIMIT 1", new String[]{"1"})) {
            // Returns null both when row 1 is missing and when its address is null.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
