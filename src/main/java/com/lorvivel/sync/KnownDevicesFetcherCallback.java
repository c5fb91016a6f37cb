/*
 * Forwards the results of a device-list request to a DevicesRequestCallback after logging each
 * outcome with the given context. Success data is cast to DevicesResponseData, and any error
 * becomes code 2.
 */
package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.device.DevicesRequestCallback;
import com.lorvivel.resources.device.DevicesResponseData;
import com.lorvivel.sdk.object.BaseResponseData;

public final class KnownDevicesFetcherCallback implements ResponseListener {
    final DevicesRequestExecutor executor;
    final Context context;
    final DevicesRequestCallback callback;

    public KnownDevicesFetcherCallback(DevicesRequestExecutor executor, Context context, DevicesRequestCallback callback) {
        this.executor = executor;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onResultSuccess(BaseResponseData baseResponseData, Object metaData) {
        Logger.log(this.context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "DevicesRequestExecutor", "executeDevicesRequest()", "SUCCESS");
        // There is no null check here, unlike the daily-summary callback, so callback must be
        // non-null.
        this.callback.onSuccess((DevicesResponseData) baseResponseData);
    }

    @Override
    public final void onResultError(String requestError, Object metaData) {
        Logger.log(this.context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "DevicesRequestExecutor", "executeDevicesRequest()", "FAILED: " + requestError);
        // The error string is only logged and is not passed on.
        this.callback.onFailure(2);
    }
}
