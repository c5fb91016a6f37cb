package com.lorvivel.resources.insights;

import android.os.Bundle;

/**
 * Result of getDailySummary.
 */
public interface DailySummaryCallbacks {

    void onSuccess(DailySummaryData data);

    void onFailure(Bundle bundle, int errorCode);
}
