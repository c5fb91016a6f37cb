package com.lorvivel.sdk.service;

import android.content.Context;

import com.lorvivel.android.coordinate.CoordinatorService;
import com.lorvivel.standalonesdk.util.Builder;
import com.lorvivel.sync.BroadcastHelper;

/**
 * The client an app holds: its context and its app uid and secret. connect() starts the SDK's
 * work for a signed-in user. The standalone client binds to no service, so disconnect() leaves
 * the user signed in and the work running.
 */
public abstract class LorvivelApiClient {

    protected Context mContext;
    private String mAppUid;
    private String mAppSecret;

    protected LorvivelApiClient() {
    }

    protected LorvivelApiClient(Builder builder) {
        mContext = builder.getContext().getApplicationContext();
    }

    public void connect() {
        if (BroadcastHelper.hasActiveSession(mContext)) {
            CoordinatorService.start(mContext);
        }
    }

    public void disconnect() {
    }

    public Context getContext() {
        return mContext;
    }

    public void setAppUid(String appUid) {
        mAppUid = appUid;
    }

    public String getAppUid() {
        return mAppUid;
    }

    public void setAppSecret(String appSecret) {
        mAppSecret = appSecret;
    }

    public String getAppSecret() {
        return mAppSecret;
    }
}
