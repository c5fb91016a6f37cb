/*
 * Bridges a ResponseListener to DailySummaryCallbacks. Each outcome is first logged against the
 * executor's context and then forwarded: success data is cast to DailySummaryData, and any error
 * becomes an empty Bundle with code 2.
 */
package com.lorvivel.sync;

import android.os.Bundle;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.insights.DailySummaryCallbacks;
import com.lorvivel.resources.insights.DailySummaryData;
import com.lorvivel.sdk.object.BaseResponseData;

public final class DailySummaryFetcherCallback implements ResponseListener {
    final DailySummaryRequestExecutor executor;
    final DailySummaryCallbacks callbacks;

    public DailySummaryFetcherCallback(DailySummaryRequestExecutor executor, DailySummaryCallbacks callbacks) {
        this.executor = executor;
        this.callbacks = callbacks;
    }

    @Override
    public final void onResultSuccess(BaseResponseData baseResponseData, Object metaData) {
        Logger.log(this.executor.context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetDailySummaryRequestExecutor", "getDailySummary()", "SUCCESS");
        // When callbacks is null the log entry is still written; only the forward is skipped.
        if (this.callbacks != null) {
            // The cast throws ClassCastException if the response is a different BaseResponseData
            // type.
            this.callbacks.onSuccess((DailySummaryData) baseResponseData);
        }
    }

    @Override
    public final void onResultError(String requestError, Object metaData) {
        Logger.log(this.executor.context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetDailySummaryRequestExecutor", "getDailySummary()", "FAILED: " + requestError);
        if (this.callbacks != null) {
            // The error text goes only to the log; the callbacks receive none of it.
            this.callbacks.onFailure(new Bundle(), 2);
        }
    }
}
