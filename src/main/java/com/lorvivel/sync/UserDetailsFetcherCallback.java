/*
 * Logs the result of a user-details request with the fetcher's context. It then passes the
 * response to onSuccess as UserDetails, or calls onFailure with an empty Bundle and code 2.
 * Neither path checks callbacks for null.
 */
package com.lorvivel.sync;

import android.os.Bundle;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.user.UserDetails;
import com.lorvivel.resources.user.UserDetailsCallbacks;
import com.lorvivel.sdk.object.BaseResponseData;

/**
 * The UserDetailsFetcherCallback class forwards the result of a user details request to the given UserDetailsCallbacks.
 *
 */
public final class UserDetailsFetcherCallback implements ResponseListener {
	final UserDetailsFetcher fetcher;
	final UserDetailsCallbacks callbacks;
	public UserDetailsFetcherCallback(UserDetailsFetcher fetcher, UserDetailsCallbacks callbacks) {
		this.fetcher = fetcher;
		this.callbacks = callbacks;
	}

	@Override
	public void onResultSuccess(BaseResponseData response, Object request) {
		Logger.log(fetcher.context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetUserDetailsRequestExecutor", "getUserDetails()", "SUCCESS");
		// Unlike the situation and sleep-profile callbacks, there is no null check here, so
		// callbacks must be non-null.
		this.callbacks.onSuccess((UserDetails)response);
	}

	@Override
	public void onResultError(String errorResponse, Object request) {
		Logger.log(fetcher.context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetUserDetailsRequestExecutor", "getUserDetails()", "FAILED: " + errorResponse);
		// The error text is logged above; only code 2 reaches the caller.
		this.callbacks.onFailure(new Bundle(),2);
	}

}
