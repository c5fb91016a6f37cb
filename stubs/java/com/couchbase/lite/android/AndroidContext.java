/*
 * Stand-in for Couchbase Lite 1.x's AndroidContext: the Android context whose files folder holds the
 * databases.
 */
package com.couchbase.lite.android;

import android.content.Context;

import java.io.File;

public class AndroidContext {
    private final Context wrappedContext;

    public AndroidContext(Context context) {
        this.wrappedContext = context;
    }

    public File getFilesDir() {
        return wrappedContext.getFilesDir();
    }

    public Context getWrappedContext() {
        return wrappedContext;
    }
}
