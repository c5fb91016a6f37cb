package com.lorvivel.sync;

import android.content.Context;

/**
 * Carries only the context that UserPhoneFetcherCallback logs with.
 */
public final class UserPhoneFetcher {
    public final Context context;

    public UserPhoneFetcher(Context context) {
        this.context = context;
    }
}
