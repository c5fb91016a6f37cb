/*
 * Reduces a revoke-permissions request result to a boolean. It logs success or the error text with
 * the holder's context, then calls onResult with true or false.
 */
package com.lorvivel.sync;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.BaseResponseData;

public final class PermissionsRevokerCallback implements ResponseListener{

	/**
	 * Only its context is read, for logging; it is a different object from the request argument
	 * passed to the methods below.
	 */
	final RevokePermissionsHolder request;
	final BooleanCallback callbacks;
	public PermissionsRevokerCallback(RevokePermissionsHolder request, BooleanCallback callbacks) {
		this.request = request;
		this.callbacks = callbacks;
	}
	
	@Override
	public void onResultSuccess(BaseResponseData response, Object request) {
		String TAG = PermissionsRevokerCallback.this.getClass().getSimpleName();
		Logger.log(this.request.context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "RevokePermissionsRequestExecutor", "revokePermissions()", "SUCCESS");
		// callbacks is used without a null check, so the constructor must be given a non-null
		// BooleanCallback.
		this.callbacks.onResult(true);
	}

	@Override
	public void onResultError(String errorResponse, Object request) {
		String TAG = PermissionsRevokerCallback.this.getClass().getSimpleName();
		Logger.log(this.request.context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "RevokePermissionsRequestExecutor", "revokePermissions()", "FAILED: " + errorResponse);
		// The error text appears only in the log; the caller learns only false.
		this.callbacks.onResult(false);
		
	}

}
