/*
 * Builds one API request log line and stores it in LogsTable under the tag "API" with the default
 * category, using the given Logger only for its context. The stored record has the form
 * "ApiRequest, <yyyy-MM-dd HH:mm:ss>, <epoch seconds>, label(POST)----Success": a fixed prefix,
 * the formatted local time, the epoch seconds and the message.
 */
package com.lorvivel.android.utils;

import com.android.volley.Request;
import com.lorvivel.sync.LogsTable;

public final class ApiRequestLogTask implements Runnable {
    final boolean success;
    final String label;
    final int method;
    final Logger logger;

    public ApiRequestLogTask(Logger logger, String label) {
        this.logger = logger;
        // The method is always POST and success is always true, so every record reads
        // "(POST)----Success".
        this.method = Request.Method.POST;
        this.label = label;
        this.success = true;
    }

    @Override
    public final void run() {
        String httpMethod = "";

        switch (this.method) {
            case Request.Method.GET:
                httpMethod = "GET";
                break;
            case Request.Method.POST:
                httpMethod = "POST";
                break;
            case Request.Method.PUT:
                httpMethod = "PUT";
                break;
            case Request.Method.DELETE:
                httpMethod = "DELETE";
                break;
        }

        // A null label shows up as "null" through string concatenation.
        String message = label + "(" + httpMethod + ")----" + (this.success ? "Success" : "Failure");
        String logRecord = "ApiRequest" + ", " + Logger.getTimeStamp() + ", " + String.valueOf(System.currentTimeMillis() / 1000) + ", " + message;
        LogsTable.getInstance();
        LogsTable.addLog(this.logger.context, Logger.Category.DEFAULT, "API", logRecord);
    }
}
