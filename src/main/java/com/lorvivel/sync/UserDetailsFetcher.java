package com.lorvivel.sync;

import android.content.Context;

/**
 * Carries only the context that UserDetailsFetcherCallback logs with.
 */
public final class UserDetailsFetcher {
    public final Context context;

    public UserDetailsFetcher(Context context) {
        this.context = context;
    }
}
