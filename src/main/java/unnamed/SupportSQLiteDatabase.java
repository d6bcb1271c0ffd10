/*
 * Thin wrapper that passes each call straight to the SQLiteDatabase it holds. Both query forms map
 * to rawQuery, and the one-argument form passes null selection arguments. The caller must close
 * the Cursor it gets back.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class SupportSQLiteDatabase {
    public final SQLiteDatabase db;

    public SupportSQLiteDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    public final void execSQL(String sql) {
        db.execSQL(sql);
    }

    public final void execSQL(String sql, Object[] args) {
        db.execSQL(sql, args);
    }

    public final Cursor query(String sql) {
        return db.rawQuery(sql, null);
    }

    public final Cursor query(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    public final boolean inTransaction() {
        return db.inTransaction();
    }
}
