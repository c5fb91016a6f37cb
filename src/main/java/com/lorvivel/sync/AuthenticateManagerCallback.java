/*
 * Response listener for the push request that only logs success, or failure with the error text.
 * It leaves the manager's state untouched.
 */
package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.BaseResponseData;

public final class AuthenticateManagerCallback implements ResponseListener{
    /**
     * Stored but not read by either callback shown.
     */
    final AuthenticateManager manager;
    final Context context;

    public AuthenticateManagerCallback(AuthenticateManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public final void onResultSuccess(BaseResponseData data, Object extra) {
        Logger.log(this.context, Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK, "AuthenticateManager", "sendPushRequest()", "Success");
    }

    @Override
    public final void onResultError(String error, Object extra) {
        Logger.log(this.context, Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK, "AuthenticateManager", "sendPushRequest()", "Failed: " + error);
    }
}
