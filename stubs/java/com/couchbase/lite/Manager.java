/*
 * Stand-in for Couchbase Lite 1.x's Manager. Couchbase Lite 1.4.1 keeps its data through native
 * SQLite libraries that are built for Android's bionic (the AAR ships none) or, in the desktop
 * artifact, for x86 Linux only, so they load neither under Robolectric on Arm nor here at all. This
 * stand-in keeps each database in Android's SQLite (one file "NAME.cblite" in the context's files
 * folder) and offers the members the app calls: documents, map views with key-range queries,
 * change listeners and a pull replication over HTTP.
 */
package com.couchbase.lite;

import android.util.Log;

import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Manager {

    /** Options of a Manager; the stand-in has none to set. */
    public static class ManagerOptions {
    }

    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();

    private static final Map<String, Integer> logLevels = new HashMap<>();

    private final AndroidContext context;
    private final File directory;
    private final Map<String, Database> databases = new HashMap<>();

    public Manager(AndroidContext context, ManagerOptions options) throws IOException {
        this.context = context;
        this.directory = context.getFilesDir();
        if (directory == null) {
            throw new SQLiteException("No files folder for the databases");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Can't create " + directory);
        }
    }

    /** Logs of {@code tag} below {@code level} (an android.util.Log level) are dropped. */
    public static synchronized void enableLogging(String tag, int level) {
        logLevels.put(tag, level);
    }

    static synchronized void log(String tag, int level, String message) {
        Integer min = logLevels.get(tag);
        if (min == null || level >= min) {
            Log.println(level, tag, message);
        }
    }

    public synchronized Database getDatabase(String name) throws CouchbaseLiteException {
        Database database = databases.get(name);
        if (database == null) {
            try {
                database = new Database(context.getWrappedContext(), new File(directory, name + ".cblite").getPath());
            } catch (android.database.SQLException e) {
                throw new CouchbaseLiteException(e);
            }
            databases.put(name, database);
        }
        return database;
    }

    public synchronized void close() {
        for (Database database : databases.values()) {
            database.close();
        }
        databases.clear();
    }
}
