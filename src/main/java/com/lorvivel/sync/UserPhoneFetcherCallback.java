/*
 * Logs the result of a user-phone request with the fetcher's context. It then passes the response
 * to onSuccess as UserPhone, or calls onFailure with an empty Bundle and code 2. callbacks is used
 * without a null check.
 */
package com.lorvivel.sync;

import android.os.Bundle;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.user.UserPhone;
import com.lorvivel.resources.user.UserPhoneCallbacks;
import com.lorvivel.sdk.object.BaseResponseData;

/**
 * The UserPhoneFetcherCallback class forwards the result of a user phone request to the given UserPhoneCallbacks.
 *
 */
public final class UserPhoneFetcherCallback implements ResponseListener {
	final UserPhoneFetcher fetcher;
	final UserPhoneCallbacks callbacks;
	public UserPhoneFetcherCallback(UserPhoneFetcher fetcher, UserPhoneCallbacks callbacks) {
		this.fetcher = fetcher;
		this.callbacks = callbacks;
	}

	@Override
	public void onResultSuccess(BaseResponseData response, Object request) {
		Logger.log(fetcher.context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetUserPhoneRequestExecutor", "getUserPhone()", "SUCCESS");
		// The cast throws ClassCastException if the response is not a UserPhone.
		this.callbacks.onSuccess((UserPhone)response);
	}

	@Override
	public void onResultError(String errorResponse, Object request) {
		Logger.log(fetcher.context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetUserPhoneRequestExecutor", "getUserPhone()", "FAILED: " + errorResponse);
		// The caller gets the fixed code 2; the error text reaches only the log.
		this.callbacks.onFailure(new Bundle(),2);
	}
}
