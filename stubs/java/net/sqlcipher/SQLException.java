/*
 * Stand-in for SQLCipher's net.sqlcipher.SQLException (its native library can't load on Linux).
 * The stand-in database hands every call on to android.database.sqlite and reports Android's
 * SQL errors as this type, so the app's catch blocks see them.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {

    public SQLException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
