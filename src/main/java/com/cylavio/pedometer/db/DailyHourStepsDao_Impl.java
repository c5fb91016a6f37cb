/*
 * Stores and reads hourly step records in the DailyHourSteps table through a RoomDatabase. Writes
 * go through insert, delete and update adapters and a shared delete-all statement, all built once
 * in the constructor, and each write runs in its own transaction. Reads bind their arguments into
 * a RoomSQLiteQuery, run it with db.query and turn every cursor row into a DailyHourSteps object.
 * Each read has a Sync form that runs once on the calling thread, and a LiveData form that runs
 * the same query again whenever the invalidation tracker reports a write to the table. Every row
 * is built from dayId, hour, initialStepsCount and lastUpdate through the constructor, and id and
 * stepsCount are set afterwards.
 */
package com.cylavio.pedometer.db;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class DailyHourStepsDao_Impl implements DailyHourStepsDao {
  /**
   * Database that every adapter and query runs against; it also supplies the transaction calls and
   * the invalidation tracker used by the LiveData queries.
   */
  private final RoomDatabase db;

  /**
   * Built once and reused by insert and insertAll; it prepares the INSERT text below and binds
   * each entity into it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDailyHourSteps;

  /**
   * Deletes by primary key only; see the DELETE text below.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDailyHourSteps;

  /**
   * Rewrites a whole row picked by its id; shared by every update call.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDailyHourSteps;

  /**
   * Backs deleteAll; acquire hands out the compiled statement, and it must be handed back with
   * release after use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DailyHourStepsDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfDailyHourSteps = new EntityInsertionAdapter<DailyHourSteps>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid. For example,
        // an entity with id 0 gets a new id, while one with id 5 is written as row 5. OR ABORT
        // makes a conflicting row fail the statement with an exception instead of replacing the
        // existing row.
        return "INSERT OR ABORT INTO `DailyHourSteps`(`id`,`dayId`,`hour`,`stepsCount`,`initialStepsCount`,`lastUpdate`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DailyHourSteps value) {
        // Bind positions 1 to 6 follow the column order in the INSERT text, so reordering either
        // side without the other writes values into the wrong columns.
        stmt.bindLong(1, value.getId());
        // dayId is the only column held as an object, so it alone can be null, and then it is
        // stored as SQL NULL through bindNull.
        if (value.getDayId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDayId());
        }
        stmt.bindLong(3, value.getHour());
        stmt.bindLong(4, value.getStepsCount());
        stmt.bindLong(5, value.getInitialStepsCount());
        stmt.bindLong(6, value.getLastUpdate());
      }
    };
    this.__deletionAdapterOfDailyHourSteps = new EntityDeletionOrUpdateAdapter<DailyHourSteps>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on id alone, so the other fields of the object passed in play no part
        // in what is deleted.
        return "DELETE FROM `DailyHourSteps` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DailyHourSteps value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfDailyHourSteps = new EntityDeletionOrUpdateAdapter<DailyHourSteps>(__db) {
      @Override
      public String createQuery() {
        // Every column, id included, is overwritten on the row whose id equals the seventh
        // parameter; both values come from the same getId, so the row's id stays the same.
        return "UPDATE OR ABORT `DailyHourSteps` SET `id` = ?,`dayId` = ?,`hour` = ?,`stepsCount` = ?,`initialStepsCount` = ?,`lastUpdate` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DailyHourSteps value) {
        stmt.bindLong(1, value.getId());
        if (value.getDayId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDayId());
        }
        stmt.bindLong(3, value.getHour());
        stmt.bindLong(4, value.getStepsCount());
        stmt.bindLong(5, value.getInitialStepsCount());
        stmt.bindLong(6, value.getLastUpdate());
        // Position 7 fills the WHERE clause and picks the row to update; an id that matches no row
        // changes nothing and raises no error.
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it removes every row in the table.
        final String _query = "DELETE FROM DailyHourSteps";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<DailyHourSteps> dailyHourSteps) {
    // The whole list goes into one transaction. If any insert aborts, the exception skips
    // setTransactionSuccessful, endTransaction rolls back, and none of the list's rows are kept.
    db.beginTransaction();
    try {
      // An empty list runs no INSERT and commits an empty transaction.
      __insertionAdapterOfDailyHourSteps.insert(dailyHourSteps);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insert(DailyHourSteps dailyHourSteps) {
    // Uses the same transaction pattern as insertAll: a conflict throws, and endTransaction in
    // finally rolls the write back.
    db.beginTransaction();
    try {
      __insertionAdapterOfDailyHourSteps.insert(dailyHourSteps);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(DailyHourSteps dailyHourSteps) {
    db.beginTransaction();
    try {
      // handle binds the entity's id and runs the DELETE; an id that matches no row deletes
      // nothing.
      __deletionAdapterOfDailyHourSteps.handle(dailyHourSteps);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void update(DailyHourSteps dailyHourSteps) {
    db.beginTransaction();
    try {
      // handle binds all seven parameters and runs the UPDATE inside the transaction.
      __updateAdapterOfDailyHourSteps.handle(dailyHourSteps);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction begins and released in finally after
    // endTransaction, so it goes back to its holder even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    db.beginTransaction();
    try {
      // Empties the table, which the invalidation tracker then sees as a change to DailyHourSteps.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<DailyHourSteps>> getAll() {
    final String _sql = "SELECT * FROM DailyHourSteps";
    // Acquired once per getAll call and reused by every later compute run; it is released only in
    // finalize, so it stays held while this LiveData object is alive.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // compute runs when the LiveData becomes active and again after each invalidate, and what it
    // returns becomes the LiveData's new value.
    return new ComputableLiveData<List<DailyHourSteps>>() {
      private Observer _observer;

      @Override
      protected List<DailyHourSteps> compute() {
        // The observer is created and registered only on the first compute, so later compute runs
        // do not add more observers.
        if (_observer == null) {
          // Watches the DailyHourSteps table, and any write to it calls invalidate so the next
          // compute reloads all rows.
          _observer = new Observer("DailyHourSteps") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // Registered as a weak observer, so the tracker does not keep it reachable; the
          // _observer field holds the strong reference for as long as this object lives.
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The cursor is closed in finally on each run, but the statement is kept so that later
        // runs can reuse it.
        final Cursor _cursor = db.query(_statement);
        try {
          // Column indexes are looked up by name once per query, not once per row;
          // getColumnIndexOrThrow throws if SELECT * lacks a column.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfDayId = _cursor.getColumnIndexOrThrow("dayId");
          final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
          final int _cursorIndexOfStepsCount = _cursor.getColumnIndexOrThrow("stepsCount");
          final int _cursorIndexOfInitialStepsCount = _cursor.getColumnIndexOrThrow("initialStepsCount");
          final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
          // Sized to the row count so the list does not grow while filling; an empty table gives
          // an empty list, not null.
          final List<DailyHourSteps> _result = new ArrayList<DailyHourSteps>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DailyHourSteps _item;
            final String _tmpDayId;
            _tmpDayId = _cursor.getString(_cursorIndexOfDayId);
            final int _tmpHour;
            _tmpHour = _cursor.getInt(_cursorIndexOfHour);
            final long _tmpInitialStepsCount;
            _tmpInitialStepsCount = _cursor.getLong(_cursorIndexOfInitialStepsCount);
            final long _tmpLastUpdate;
            _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
            // The constructor takes only these four columns; id and stepsCount are not constructor
            // arguments, so they are set on the object after it is built.
            _item = new DailyHourSteps(_tmpDayId,_tmpHour,_tmpInitialStepsCount,_tmpLastUpdate);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpStepsCount;
            _tmpStepsCount = _cursor.getLong(_cursorIndexOfStepsCount);
            _item.setStepsCount(_tmpStepsCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the shared query when the garbage collector finalizes this object, which is the
        // only point where getAll returns its statement.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<DailyHourSteps> getAllSync() {
    final String _sql = "SELECT * FROM DailyHourSteps";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDayId = _cursor.getColumnIndexOrThrow("dayId");
      final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
      final int _cursorIndexOfStepsCount = _cursor.getColumnIndexOrThrow("stepsCount");
      final int _cursorIndexOfInitialStepsCount = _cursor.getColumnIndexOrThrow("initialStepsCount");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
      // Filled row by row with the same mapping as getAll.
      final List<DailyHourSteps> _result = new ArrayList<DailyHourSteps>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DailyHourSteps _item;
        final String _tmpDayId;
        _tmpDayId = _cursor.getString(_cursorIndexOfDayId);
        final int _tmpHour;
        _tmpHour = _cursor.getInt(_cursorIndexOfHour);
        final long _tmpInitialStepsCount;
        _tmpInitialStepsCount = _cursor.getLong(_cursorIndexOfInitialStepsCount);
        final long _tmpLastUpdate;
        _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
        _item = new DailyHourSteps(_tmpDayId,_tmpHour,_tmpInitialStepsCount,_tmpLastUpdate);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpStepsCount;
        _tmpStepsCount = _cursor.getLong(_cursorIndexOfStepsCount);
        _item.setStepsCount(_tmpStepsCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the LiveData form, the statement is released right after this single read, since
      // nothing uses it again.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<DailyHourSteps>> getDailyHourStepsForDay(String dayId) {
    // A null dayId binds NULL, and dayId = NULL is never true in SQL, so a null argument returns
    // an empty list, not the rows whose dayId is null.
    final String _sql = "SELECT * FROM DailyHourSteps WHERE dayId = ?";
    // The 1 is the number of ? placeholders this query binds.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (dayId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dayId);
    }
    // The argument is bound once before the LiveData is built, so every compute run queries the
    // same day.
    return new ComputableLiveData<List<DailyHourSteps>>() {
      private Observer _observer;

      @Override
      protected List<DailyHourSteps> compute() {
        if (_observer == null) {
          // Observes the whole table, not just this day, so a write for any other day also starts
          // a new compute.
          _observer = new Observer("DailyHourSteps") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfDayId = _cursor.getColumnIndexOrThrow("dayId");
          final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
          final int _cursorIndexOfStepsCount = _cursor.getColumnIndexOrThrow("stepsCount");
          final int _cursorIndexOfInitialStepsCount = _cursor.getColumnIndexOrThrow("initialStepsCount");
          final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
          final List<DailyHourSteps> _result = new ArrayList<DailyHourSteps>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DailyHourSteps _item;
            final String _tmpDayId;
            _tmpDayId = _cursor.getString(_cursorIndexOfDayId);
            final int _tmpHour;
            _tmpHour = _cursor.getInt(_cursorIndexOfHour);
            final long _tmpInitialStepsCount;
            _tmpInitialStepsCount = _cursor.getLong(_cursorIndexOfInitialStepsCount);
            final long _tmpLastUpdate;
            _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
            _item = new DailyHourSteps(_tmpDayId,_tmpHour,_tmpInitialStepsCount,_tmpLastUpdate);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpStepsCount;
            _tmpStepsCount = _cursor.getLong(_cursorIndexOfStepsCount);
            _item.setStepsCount(_tmpStepsCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Frees the day query when the garbage collector finalizes this object.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<DailyHourSteps> getDailyHourStepsForDaySync(String dayId) {
    final String _sql = "SELECT * FROM DailyHourSteps WHERE dayId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (dayId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dayId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDayId = _cursor.getColumnIndexOrThrow("dayId");
      final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
      final int _cursorIndexOfStepsCount = _cursor.getColumnIndexOrThrow("stepsCount");
      final int _cursorIndexOfInitialStepsCount = _cursor.getColumnIndexOrThrow("initialStepsCount");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
      final List<DailyHourSteps> _result = new ArrayList<DailyHourSteps>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DailyHourSteps _item;
        final String _tmpDayId;
        _tmpDayId = _cursor.getString(_cursorIndexOfDayId);
        final int _tmpHour;
        _tmpHour = _cursor.getInt(_cursorIndexOfHour);
        final long _tmpInitialStepsCount;
        _tmpInitialStepsCount = _cursor.getLong(_cursorIndexOfInitialStepsCount);
        final long _tmpLastUpdate;
        _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
        _item = new DailyHourSteps(_tmpDayId,_tmpHour,_tmpInitialStepsCount,_tmpLastUpdate);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpStepsCount;
        _tmpStepsCount = _cursor.getLong(_cursorIndexOfStepsCount);
        _item.setStepsCount(_tmpStepsCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the statement is released, since the statement is not needed
      // once the rows are read.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<DailyHourSteps>> getDailyHourStepsForDayHour(String dayId, final int hour) {
    // Two placeholders: dayId at position 1 and hour at position 2.
    final String _sql = "SELECT * FROM DailyHourSteps WHERE dayId = ? AND hour = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (dayId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dayId);
    }
    _argIndex = 2;
    // The int hour is widened to long for binding, so an hour of 13 is matched as 13 against the
    // hour column.
    _statement.bindLong(_argIndex, hour);
    return new ComputableLiveData<List<DailyHourSteps>>() {
      private Observer _observer;

      @Override
      protected List<DailyHourSteps> compute() {
        if (_observer == null) {
          // A write to any row of the table, for any day or hour, invalidates this result.
          _observer = new Observer("DailyHourSteps") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfDayId = _cursor.getColumnIndexOrThrow("dayId");
          final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
          final int _cursorIndexOfStepsCount = _cursor.getColumnIndexOrThrow("stepsCount");
          final int _cursorIndexOfInitialStepsCount = _cursor.getColumnIndexOrThrow("initialStepsCount");
          final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
          final List<DailyHourSteps> _result = new ArrayList<DailyHourSteps>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DailyHourSteps _item;
            final String _tmpDayId;
            _tmpDayId = _cursor.getString(_cursorIndexOfDayId);
            final int _tmpHour;
            _tmpHour = _cursor.getInt(_cursorIndexOfHour);
            final long _tmpInitialStepsCount;
            _tmpInitialStepsCount = _cursor.getLong(_cursorIndexOfInitialStepsCount);
            final long _tmpLastUpdate;
            _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
            _item = new DailyHourSteps(_tmpDayId,_tmpHour,_tmpInitialStepsCount,_tmpLastUpdate);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpStepsCount;
            _tmpStepsCount = _cursor.getLong(_cursorIndexOfStepsCount);
            _item.setStepsCount(_tmpStepsCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Frees the day-and-hour query when the garbage collector finalizes this object.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<DailyHourSteps> getDailyHourStepsForDayHourSync(String dayId, final int hour) {
    final String _sql = "SELECT * FROM DailyHourSteps WHERE dayId = ? AND hour = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (dayId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dayId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, hour);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDayId = _cursor.getColumnIndexOrThrow("dayId");
      final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
      final int _cursorIndexOfStepsCount = _cursor.getColumnIndexOrThrow("stepsCount");
      final int _cursorIndexOfInitialStepsCount = _cursor.getColumnIndexOrThrow("initialStepsCount");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
      final List<DailyHourSteps> _result = new ArrayList<DailyHourSteps>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DailyHourSteps _item;
        final String _tmpDayId;
        _tmpDayId = _cursor.getString(_cursorIndexOfDayId);
        final int _tmpHour;
        _tmpHour = _cursor.getInt(_cursorIndexOfHour);
        final long _tmpInitialStepsCount;
        _tmpInitialStepsCount = _cursor.getLong(_cursorIndexOfInitialStepsCount);
        final long _tmpLastUpdate;
        _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
        _item = new DailyHourSteps(_tmpDayId,_tmpHour,_tmpInitialStepsCount,_tmpLastUpdate);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpStepsCount;
        _tmpStepsCount = _cursor.getLong(_cursorIndexOfStepsCount);
        _item.setStepsCount(_tmpStepsCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DailyHourSteps getLastDailyHourStepsForDayHourSync(String dayId, final int hour) {
    // ORDER BY lastUpdate DESC LIMIT 1 keeps only the newest row for the day and hour; if two rows
    // share the same lastUpdate, the query does not fix which one is returned.
    final String _sql = "SELECT * FROM DailyHourSteps WHERE dayId = ? AND hour = ? ORDER BY lastUpdate DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (dayId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dayId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, hour);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDayId = _cursor.getColumnIndexOrThrow("dayId");
      final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
      final int _cursorIndexOfStepsCount = _cursor.getColumnIndexOrThrow("stepsCount");
      final int _cursorIndexOfInitialStepsCount = _cursor.getColumnIndexOrThrow("initialStepsCount");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
      final DailyHourSteps _result;
      // moveToFirst is false when no row matches, and a null dayId always lands here, so the
      // method then returns null and callers must check for it.
      if(_cursor.moveToFirst()) {
        final String _tmpDayId;
        _tmpDayId = _cursor.getString(_cursorIndexOfDayId);
        final int _tmpHour;
        _tmpHour = _cursor.getInt(_cursorIndexOfHour);
        final long _tmpInitialStepsCount;
        _tmpInitialStepsCount = _cursor.getLong(_cursorIndexOfInitialStepsCount);
        final long _tmpLastUpdate;
        _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
        _result = new DailyHourSteps(_tmpDayId,_tmpHour,_tmpInitialStepsCount,_tmpLastUpdate);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpStepsCount;
        _tmpStepsCount = _cursor.getLong(_cursorIndexOfStepsCount);
        _result.setStepsCount(_tmpStepsCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released on both paths, so the statement is freed even when the result is null or the
      // mapping throws.
      _statement.release();
    }
  }
}
