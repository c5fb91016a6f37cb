/*
 * Logs the result of a sleep-profile request with the holder's context. It then passes the
 * response to onSuccess as SleepProfileData, or reports failure with an empty Bundle and code 2.
 * When callbacks is null, only the logging happens.
 */
package com.lorvivel.sync;

import android.os.Bundle;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.insights.SleepProfileCallbacks;
import com.lorvivel.resources.insights.SleepProfileData;
import com.lorvivel.sdk.object.BaseResponseData;

public final class SleepProfileFetcherCallback implements ResponseListener{

	/**
	 * Supplies only the context for logging; it is a different object from the request argument of
	 * the methods below.
	 */
	final SleepProfileRequestHolder request;
	final SleepProfileCallbacks callbacks;
	public SleepProfileFetcherCallback(SleepProfileRequestHolder request, SleepProfileCallbacks callbacks) {
		this.request = request;
		this.callbacks = callbacks;
	}
	
	@Override
	public void onResultSuccess(BaseResponseData response, Object request) {
		Logger.log(this.request.context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetSleepProfileRequestExecutor", "getSleepProfile()", "SUCCESS");
		if (this.callbacks != null ) {
			// The cast throws ClassCastException if the response is not a SleepProfileData.
			this.callbacks.onSuccess((SleepProfileData)response);
		}
	}

	@Override
	public void onResultError(String errorResponse, Object request) {
		Logger.log(this.request.context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetSleepProfileRequestExecutor", "getSleepProfile()", "FAILED: " + errorResponse);
		if (this.callbacks != null ) {
			// The caller receives no error text, only the fixed code 2 and an empty Bundle.
			this.callbacks.onFailure(new Bundle(),2);
		}
		
	}

}
