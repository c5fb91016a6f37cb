/*
 * Stand-in for the native library "sqliteX" that com.lorvivel.sync.DatabaseHelper loads for the
 * org.sqlite.database bindings. Those bindings are themselves a stand-in here (stubs/java/org/sqlite)
 * that hands every call on to android.database.sqlite, so this library only has to load.
 */
