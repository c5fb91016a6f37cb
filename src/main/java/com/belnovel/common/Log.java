package com.belnovel.common;

import java.util.Arrays;

/**
 * Logger of the library. An instance logs only when it was made enabled and logging is turned on
 * for the whole library through {@link #globalLoggingEnabled(boolean)}.
 */
public class Log {

    private static final String TAG = "Belnovel";
    private static volatile boolean globalEnabled = false;

    private final boolean enabled;

    public Log(boolean enabled) {
        this.enabled = enabled;
    }

    public static void globalLoggingEnabled(boolean enabled) {
        globalEnabled = enabled;
    }

    private boolean on() {
        return enabled && globalEnabled;
    }

    public void d(String message) {
        if (on()) android.util.Log.d(TAG, String.valueOf(message));
    }

    public void d(byte[] bytes) {
        if (on()) android.util.Log.d(TAG, Arrays.toString(bytes));
    }

    public void i(String message) {
        if (on()) android.util.Log.i(TAG, String.valueOf(message));
    }

    public void w(String message) {
        if (on()) android.util.Log.w(TAG, String.valueOf(message));
    }

    public void e(String message) {
        if (on()) android.util.Log.e(TAG, String.valueOf(message));
    }

    public void e(Exception exception) {
        if (on()) android.util.Log.e(TAG, String.valueOf(exception.getMessage()), exception);
    }

    public void e(String message, Throwable throwable) {
        if (on()) android.util.Log.e(TAG, String.valueOf(message), throwable);
    }
}
