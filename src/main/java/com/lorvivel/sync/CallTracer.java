package com.lorvivel.sync;

import android.util.Log;

/**
 * Traces the SDK's entry points: each trace() logs the class and method that called it.
 */
public final class CallTracer {
    private static final CallTracer instance = new CallTracer();

    public static CallTracer getInstance() {
        return instance;
    }

    public static void trace() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d("CallTracer", caller.getClassName() + "." + caller.getMethodName());
    }
}
