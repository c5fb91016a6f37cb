/*
 * Logs the result of a situation request with the fetcher's context. It then passes the response
 * to onSuccess as SituationData, or reports failure with an empty Bundle and code 2. A null
 * callbacks object skips only the notification, not the log.
 */
package com.lorvivel.sync;

import android.os.Bundle;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.situation.SituationCallbacks;
import com.lorvivel.resources.situation.SituationData;
import com.lorvivel.sdk.object.BaseResponseData;

/**
 * The SituationFetcherCallback class forwards the result of a situation request to the given SituationCallbacks.
 *
 */
public final class SituationFetcherCallback implements ResponseListener {
	final SituationFetcher fetcher;
	final SituationCallbacks callbacks;
	public SituationFetcherCallback(SituationFetcher fetcher, SituationCallbacks callbacks) {
		this.fetcher = fetcher;
		this.callbacks = callbacks;
	}
	
	@Override
	public void onResultSuccess(BaseResponseData response, Object request) {
		Logger.log(fetcher.context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetSituationRequestExecutor", "getSituation()", "SUCCESS");
		if (this.callbacks != null ) {
			// The cast throws ClassCastException if the request produced some other
			// BaseResponseData type.
			this.callbacks.onSuccess((SituationData)response);
		}
	}

	@Override
	public void onResultError(String errorResponse, Object request) {
		Logger.log(fetcher.context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetSituationRequestExecutor", "getSituation()", "FAILED: " + errorResponse);
		if (this.callbacks != null ) {
			// Code 2 matches the code the permission and subscription executors report when a
			// request fails; the error text reaches only the log.
			this.callbacks.onFailure(new Bundle(),2);
		}
		
	}

}
