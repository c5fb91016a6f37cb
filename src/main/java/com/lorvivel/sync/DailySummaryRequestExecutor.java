/*
 * Holds the context that DailySummaryFetcherCallback uses for its log entries.
 */
package com.lorvivel.sync;

import android.content.Context;

public final class DailySummaryRequestExecutor {
    public Context context;

    public DailySummaryRequestExecutor(Context context) {
        this.context = context;
    }
}
