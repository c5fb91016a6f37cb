package com.lorvivel.standalonesdk.util;

import android.content.Context;

import com.lorvivel.standalonesdk.service.LorvivelApiClient;

/**
 * Builds the SDK's client for an app's context.
 */
public class Builder {

    private final Context context;

    public Builder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public LorvivelApiClient build() {
        return new LorvivelApiClient(this);
    }
}
