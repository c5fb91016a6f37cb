package com.lorvivel.android.utils;

import com.lorvivel.sync.LogsTable;

/**
 * Writes one API request record to LogsTable under the tag "API".
 */
public final class ApiRequestLogTask implements Runnable {
    final boolean success;
    final String label;
    final int method;
    final Logger logger;

    public ApiRequestLogTask(Logger logger, String s) {
        this.logger = logger;
        // The method is always 1 and success is always true, so every record reads
        // "(POST)----Success".
        this.method = 1;
        this.label = s;
        this.success = true;
    }

    @Override
    public final void run() {
        String httpMethod = "";

        switch (this.method) {
            case 0:
                httpMethod = "GET";
                break;
            case 1:
                httpMethod = "POST";
                break;
            case 2:
                httpMethod = "PUT";
                break;
            case 3:
                httpMethod = "DELETE";
                break;
        }

        // For label "x" this gives "x(POST)----Success".
        String message = label + "(" + httpMethod + ")----" + (this.success ? "Success" : "Failure");
        // Holds the formatted local time and the epoch seconds.
        String logRecord = "ApiRequest" + ", " + Logger.getTimeStamp() + ", " + String.valueOf(System.currentTimeMillis() / 1000) + ", " + message;
        LogsTable.getInstance();
        LogsTable.addLog(this.logger.context, Logger.Category.DEFAULT, "API", logRecord);
    }
}
