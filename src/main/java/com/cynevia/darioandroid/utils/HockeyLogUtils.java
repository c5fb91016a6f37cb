/*
 * Records a handled exception with HockeyApp by wrapping it, under a HANDLED_EXCEPTION message, in
 * a RuntimeException that keeps the original as its cause. The wrapper is saved through
 * ExceptionHandler; the public method only delegates to this step.
 */
package com.cynevia.darioandroid.utils;

import net.hockeyapp.android.ExceptionHandler;

public class HockeyLogUtils {

    public static void crachApplicationInDebugAndlogExceptionToHockeyInProduction(final Exception e, String message){
        logExceptionToHockey(e, message);
    }

    private static void logExceptionToHockey(final Exception e, String message){
        final String preparedMessage = "HANDLED_EXCEPTION: " + message;
        RuntimeException stacktraceException = new RuntimeException(preparedMessage, e);
        ExceptionHandler.saveException(stacktraceException, null, null);
    }
}
