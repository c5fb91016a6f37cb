/*
 * Implements the Room-backed database with one table, DailyHourSteps, at schema version 1. The
 * open helper's delegate creates or drops that table, records the schema identity hash, runs
 * registered callbacks, and after a migration checks the live table against the expected columns.
 * An invalidation tracker watches the same table so observable queries can refresh after writes.
 * clearAllTables empties the table inside a transaction, then checkpoints and compacts the file.
 * dailyStepsDao hands out a single DAO instance that is created on first use.
 */
package com.cylavio.pedometer.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class PedoDatabase_Impl extends PedoDatabase {
  /**
   * Volatile so that a DAO built inside the synchronized block in dailyStepsDao is visible to
   * threads that read it on the unlocked fast path.
   */
  private volatile DailyHourStepsDao _dailyHourStepsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 is the schema version, and the first hash string passed after the
    // delegate is the identity hash that is written into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL, and only id is assigned by SQLite through AUTOINCREMENT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DailyHourSteps` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dayId` TEXT NOT NULL, `hour` INTEGER NOT NULL, `stepsCount` INTEGER NOT NULL, `initialStepsCount` INTEGER NOT NULL, `lastUpdate` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash, which must stay equal to the first hash handed to
        // RoomOpenHelper below, or an existing file no longer matches the expected schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"966a36a54f4df2260a3996cf9428f522\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `DailyHourSteps`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database handle and the invalidation tracker are set up before any user callback
        // runs, so those callbacks can already query and be observed.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape: id is primary-key column 1, the other five columns are 0 (not in the
        // key), and all six are non-null.
        final HashMap<String, TableInfo.Column> _columnsDailyHourSteps = new HashMap<String, TableInfo.Column>(6);
        _columnsDailyHourSteps.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsDailyHourSteps.put("dayId", new TableInfo.Column("dayId", "TEXT", true, 0));
        _columnsDailyHourSteps.put("hour", new TableInfo.Column("hour", "INTEGER", true, 0));
        _columnsDailyHourSteps.put("stepsCount", new TableInfo.Column("stepsCount", "INTEGER", true, 0));
        _columnsDailyHourSteps.put("initialStepsCount", new TableInfo.Column("initialStepsCount", "INTEGER", true, 0));
        _columnsDailyHourSteps.put("lastUpdate", new TableInfo.Column("lastUpdate", "INTEGER", true, 0));
        // No foreign keys or indices are expected, so an index added to the existing table makes
        // the comparison below fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDailyHourSteps = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDailyHourSteps = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDailyHourSteps = new TableInfo("DailyHourSteps", _columnsDailyHourSteps, _foreignKeysDailyHourSteps, _indicesDailyHourSteps);
        final TableInfo _existingDailyHourSteps = TableInfo.read(_db, "DailyHourSteps");
        // Any difference in columns, types, nullability or keys aborts the open with both table
        // descriptions in the message.
        if (! _infoDailyHourSteps.equals(_existingDailyHourSteps)) {
          throw new IllegalStateException("Migration didn't properly handle DailyHourSteps(com.cylavio.pedometer.db.DailyHourSteps).\n"
                  + " Expected:\n" + _infoDailyHourSteps + "\n"
                  + " Found:\n" + _existingDailyHourSteps);
        }
      }
    }, "966a36a54f4df2260a3996cf9428f522", "5be7aac1d9b96cd971b07afdf63f83f1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory that actually creates the helper comes from the configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only DailyHourSteps is tracked, because it is the only table.
    return new InvalidationTracker(this, "DailyHourSteps");
  }

  @Override
  public void clearAllTables() {
    // This does blocking disk work, so calls from the main thread are rejected.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DailyHourSteps`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after endTransaction, and VACUUM is skipped while an
      // enclosing transaction is still open, since SQLite does not allow VACUUM inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DailyHourStepsDao dailyStepsDao() {
    // Fast path with no lock. The null check is repeated under the lock so that two racing threads
    // still create only one DAO.
    if (_dailyHourStepsDao != null) {
      return _dailyHourStepsDao;
    } else {
      synchronized(this) {
        if(_dailyHourStepsDao == null) {
          _dailyHourStepsDao = new DailyHourStepsDao_Impl(this);
        }
        return _dailyHourStepsDao;
      }
    }
  }
}
