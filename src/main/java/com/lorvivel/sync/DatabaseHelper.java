package com.lorvivel.sync;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Build;
import android.support.annotation.NonNull;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.Logger.Category;
import com.lorvivel.android.utils.Logger.Level;
import com.lorvivel.android.utils.Logger.Type;

import java.util.List;

import org.sqlite.database.DatabaseUtils;
import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Wrapper for the Database, to support the client data collection.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class DatabaseHelper {

	/**
	 * Loading the c library.
	 */
	static {
		// The native library is loaded when this class is first loaded, before any
		// org.sqlite.database class is used through it.
		System.loadLibrary("sqliteX");
	}

	/**
	 * Singleton instance.
	 */
	private static volatile DatabaseHelper instance = null;

	/**
	 * Lock object for initialization.
	 */
	private static final Object instanceLock = new Object();

	/**
	 * Lorvivel preferences.
	 */
	private SharedPreferences preferences;

	/**
	 * Lock object for write operations.
	 */
	static final Object writeLock = new Object();

	/**
	 * Global logger.
	 */
	Logger logger;

	/**
	 * A Helper instance to save/load SQLite data.
	 */
	DatabaseOpenHelper dbHelper;

	/**
	 * Class private default C'tor.
	 * @param context according to speaks itself.
	 */
	private DatabaseHelper(@NonNull Context context) {
		//common initialization.
		preferences = context.getSharedPreferences("lorvivel_preferences", Context.MODE_PRIVATE);
		logger = Logger.getInstance(context.getApplicationContext());
		try{
			// Every new instance deletes "lorvivel.db" before opening the helper. This includes the
			// instance built after reset(). If a SQLException is thrown here, it is only logged,
			// dbHelper stays null, and the first line of every method below will throw.
			context.deleteDatabase("lorvivel.db");
			dbHelper = new DatabaseOpenHelper(context.getApplicationContext());
		}
		catch(SQLException e){
			logger.logException(Level.ERROR, Category.DATABASE, "DatabaseHandler", "DatabaseHandler()", e);
		}
	}

	/**
	 * Returns the Singleton DatabaseHelper instance.
	 * @param context according to speaks itself.
	 * @return instance of DatabaseHelper.
	 */

	public static DatabaseHelper getInstance(@NonNull Context context) {
		// Double-checked locking. The volatile field makes the constructed instance visible to
		// threads that skip the lock.
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new DatabaseHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Deletes the database and resets instance.
	 * @param context can be the application context (no leak).
	 */
	public static void reset(Context context) {
		// Deletes "the_lorvivel.db" and clears the singleton, so the next getInstance builds a new
		// instance and runs the constructor again.
		synchronized (instanceLock) {
			context.deleteDatabase("the_lorvivel.db");
			instance = null;
		}
	}

	/**
	 * Insert single value to specified table.
	 *
	 * @param tableName       (table of this column).
	 * @param contentValues   Value to insert.
	 *
	 * @return id of added record, 0 otherwise.
	 */
	public final long insert(String tableName, ContentValues contentValues) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// Returns 0 without inserting when there is no writable database. Callers cannot tell this
		// case from a failed insert.
		if (database == null || database.isReadOnly()) {
			return 0;
		}
		// All writes in this class serialize on the shared writeLock.
		synchronized (writeLock) {
			try {
				return database.insert(tableName, null, contentValues);
			} catch (Exception e) {
				logger.logException(Level.ERROR, Category.DATABASE, "DatabaseHandler", "insert()", e);
				return 0;
			}
		}
	}

	/**
	 * Batch insert values to specified table.
	 *
	 * @param batch       (table and its values)
	 */
	public final void batchInsert(ContentValuesBatch batch) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		if (database == null || database.isReadOnly()) {
			return;
		}
		synchronized (writeLock) {
			try {
				// All rows share one transaction. Any exception skips setTransactionSuccessful, so
				// endTransaction rolls back the whole batch. Null entries are skipped.
				database.beginTransaction();
				List<ContentValues> contentValuesArray = batch.values;
				String tableName = batch.name;
				for (int i = 0, size = contentValuesArray.size(); i < size; i++) {
					if (contentValuesArray.get(i) == null) {
						continue;
					}
					database.insert(tableName, null, contentValuesArray.get(i));
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				logger.logException(Level.ERROR, Category.DATABASE, "DatabaseHandler", "batchInsert()", e);

			} finally {
				// This guard covers the case where beginTransaction itself threw and no
				// transaction is open.
				if (database.inTransaction()) {
					database.endTransaction();
				}
			}
		}
	}


	/**
	 * Inserts every batch for every table in one transaction, so a failure in any table rolls back
	 * all of them. Unlike batchInsert, null entries are not skipped here.
	 */
	final void batchInsertAll(List<ContentValuesBatch> contentValuesArray) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null || db.isReadOnly()) {
			return;
		}
		synchronized (writeLock) {
			int noOfTables = contentValuesArray.size();
			try {
				db.beginTransaction();
				for (int i = 0; i < noOfTables; i++) {
					List<ContentValues> values = contentValuesArray.get(i).values;
					String tableName = contentValuesArray.get(i).name;
					for (int j = 0, size = values.size(); j < size; j++) {
						db.insert(tableName, null, values.get(j));
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				logger.logException(Level.ERROR, Category.DATABASE, "DatabaseHandler", "batchInsert()", e);

			} finally {
				if (db.inTransaction()) {
					db.endTransaction();
				}
			}
		}

	}

	/**
	 * Update values in specified table.
	 *
	 * @param tableName   in which to update values.
	 * @param values      the new values to apply.
	 * @param whereClause for the update.
	 * @param whereArgs   arguments for the update.
	 */
	public final int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
		// Returns the number of rows changed. It returns 0 both when nothing matched and when the
		// database is unavailable or the update throws.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null || db.isReadOnly()) {
			return 0;
		}
		synchronized (writeLock) {
			try {
				return db.update(tableName, values, whereClause, whereArgs);
			} catch (Exception e) {
				logger.logException(Level.ERROR, Category.DATABASE, "DatabaseHandler", "update()", e);
				return 0;
			}
		}
	}

	/**
	 * Delete values from the specified table.
	 *
	 * @param tableName from which to delete values.
	 * @param whereClause to build the where clause.
	 * @param whereArgs to build the where clause.
	 */
	public final int delete(String tableName, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null || db.isReadOnly()) {
			return 0;
		}
		synchronized (writeLock) {
			try {
				int noOfDeletedRecords = db.delete(tableName, whereClause, whereArgs);
				logger.log(Level.DEBUG, Category.DATABASE, Type.STORAGE, "DatabaseHandler", "delete()", noOfDeletedRecords +" rows were deleted from "+tableName);
                return noOfDeletedRecords;
			} catch (Exception e) {
				logger.logException(Level.ERROR, Category.DATABASE, "DatabaseHandler", "delete()", e);
				return 0;
			}
		}
	}

	/**
	 * Delete all entries from the specified tables.
	 *
	 * @param tableNames from which to delete all entries.
	 */
	final void deleteTables(List<String> tableNames) {
		// A null where clause deletes every row but keeps the tables. The deletes for all listed
		// tables commit or roll back together.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null || db.isReadOnly()) {
			return;
		}
		synchronized (writeLock) {
			try {
				db.beginTransaction();
				int noOfTables = tableNames.size();
				for (int i = 0; i < noOfTables; i++) {
					db.delete(tableNames.get(i), null, null);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				logger.logException(Level.ERROR, Category.DATABASE, "DatabaseHandler", "deleteTables()", e);
			} finally {
				if (db.inTransaction()) {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * Queries the given table.
	 *
	 * @param tableName The table name to query from.
	 * @param columns A list of column to return values from.
	 * @param selection The selection for the query.
	 * @param selectionArgs The selection arguments for the query.
	 * @param groupBy The group by.
	 * @param orderBy The order by for the query.
	 * @param limit The limit for the query.
	 * @return A {@link Cursor} object, which will contain the results of this query.
	 */
	public final Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy,
	                           String orderBy, String limit) {
		// The read runs under writeLock and inside a transaction, so it never interleaves with the
		// writes above. The cursor is returned open and the caller must close it. Null means the
		// database is unavailable or the query threw.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null || db.isReadOnly()) {
			return null;
		}
		synchronized (writeLock) {
			try {
				db.beginTransaction();
				Cursor cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, null, orderBy, limit);
				db.setTransactionSuccessful();
				return cursor;
			} catch (Exception e) {
				logger.logException(Level.ERROR, Category.DATABASE, "DatabaseHandler", "query()", e);
			} finally {
				if (db.inTransaction()) {
					db.endTransaction();
				}
			}
			return null;
		}
	}

	/**
	 * Query the given table, returning the number of rows in the table.
	 *
	 * @param tableName the table name to query from
	 * @return the number of rows in the table
	 */
	final long countEntries(String tableName) {
		// Returns 0 for an empty table and also when the database is unavailable or counting
		// fails.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null || db.isReadOnly()) {
			return 0L;
		}
		synchronized (writeLock) {
			try {
				db.beginTransaction();
				long rows = DatabaseUtils.queryNumEntries(db, tableName);
				db.setTransactionSuccessful();
				return rows;
			} catch (Exception e) {
				logger.logException(Level.ERROR, Category.DATABASE, "DatabaseHandler", "queryNumEntries()", e);
			} finally {
				if (db.inTransaction()) {
					db.endTransaction();
				}
			}
			return 0L;
		}
	}

}
