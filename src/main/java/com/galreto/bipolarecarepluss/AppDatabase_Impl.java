/*
 * Concrete Room database for the single app_state table: it lazily creates the DAO, builds the
 * open helper from the configuration, ties an invalidation tracker to app_state, and reports no
 * auto-migrations and no type converters. Room calls createOpenHelper and
 * createInvalidationTracker while setting up the database, and app code reaches it through
 * AppDatabase.getDatabase.
 */
package com.galreto.bipolarecarepluss;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AppDatabaseOpenDelegate;
import unnamed.AppStateDao_Impl;
import unnamed.DatabaseConfiguration;
import unnamed.DatabaseOpenHelper;
import unnamed.InvalidationTracker;
import unnamed.Migration;
import unnamed.OpenHelperConfiguration;
import unnamed.RoomOpenHelper;
import unnamed.SupportSQLiteDatabase;
import unnamed.SupportSQLiteOpenHelper;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that the unsynchronized fast-path read in appStateDao sees a fully constructed DAO
  // published by another thread.
  private volatile AppStateDao _appStateDao;

  @Override
  public AppStateDao appStateDao() {
    if (_appStateDao != null) {
      return _appStateDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so that two threads racing past the first check create only
        // one DAO.
        if(_appStateDao == null) {
          _appStateDao = new AppStateDao_Impl(this);
        }
        return _appStateDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    assertNotMainThread();
    final SupportSQLiteDatabase _db = ((DatabaseOpenHelper)super.getOpenHelper()).getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `app_state`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends so that the full WAL checkpoint copies the deletes into
      // the main file before VACUUM shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside an open transaction, so it is skipped while the caller still holds
      // one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only app_state is tracked, because there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_state");
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new AppDatabaseOpenDelegate(this), "8eee5900c17fe4252aea35e2510ac07e", "140a99537d8dd45549c569b68eb120fb");
    final Context context = config.context;
    final OpenHelperConfiguration _configuration = new OpenHelperConfiguration(context, config.name, _openCallback, false, false);
    return config.sqliteOpenHelperFactory.create(_configuration);
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<Object>, Object> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    final Set<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO is registered with an empty list because it needs no type converters.
    _typeConvertersMap.put(AppStateDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }
}
