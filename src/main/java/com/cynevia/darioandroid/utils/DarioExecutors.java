package com.cynevia.darioandroid.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * One background thread for file reads and writes, so they never interleave.
 */
public class DarioExecutors {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Runs the task and waits up to timeoutMillis for its result; a failure or a timeout is
     * logged and gives null.
     */
    public static Object runTaskOnExecutor(Callable<?> task, int timeoutMillis) {
        try {
            return executor.submit(task).get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            DarioUtils.logException("task on executor failed", e);
            return null;
        }
    }
}
