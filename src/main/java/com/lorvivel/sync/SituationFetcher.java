package com.lorvivel.sync;

import android.content.Context;

/**
 * Carries only the context that SituationFetcherCallback logs with.
 */
public final class SituationFetcher {
    public final Context context;

    public SituationFetcher(Context context) {
        this.context = context;
    }
}
