package com.lorvivel.sync;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.volley.Request;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks;
import com.lorvivel.sdk.object.BaseResponseData;

/**
 * GetSubscriptionsRequestExecutor - Fetch all subscribed events.
 * 
 *
 */
public final class GetSubscriptionsRequestExecutor {

	Context context;
	GetSubscriptionsRequestCallbacks callbacks;

	/**
	 * Constructs a new GetSubscriptionsRequestExecutor with the given parameters.
	 * @param context - used to read the access token and to build the request.
	 */
	public GetSubscriptionsRequestExecutor(Context context) {
		this.context = context;
	}
	
	/**
	 * fetchSubscriptions: fetches all subscriptions.
	 * @param callbacks - executor will use these callbacks to notify its caller on result
	 */
	public final void fetchSubscriptions(GetSubscriptionsRequestCallbacks callbacks, String appUid) {
		this.callbacks = callbacks;
		String accessToken = LorvivelPreferences.getInstance(this.context).getAccessToken();
		// Connectivity is checked before the token, so offline with no token reports 3, not 7; in
		// both cases no request is sent.
		if (!DeviceNetworkUtils.isNetworkAvailable(this.context)) {
			notifyError(3);
			return;
		} else if (TextUtils.isEmpty(accessToken)) {
			notifyError(7);
			return;
		}

		RequestParams params = new RequestParams(this.context, appUid, ServerConfig.getApiUrl(this.context), Request.Method.GET,
				new ResponseListener() {

					@Override
					public void onResultSuccess(BaseResponseData response, Object request) {
						// The cast requires the request to yield an AppSubscriptionsResponse.
						AppSubscriptionsResponse subscriptions = (AppSubscriptionsResponse) response;
						Logger.log(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetSubscriptionsRequestExecutor", "notifySuccess()", "SUCCESS");
						try {
							// With null callbacks the result is only logged.
							if (callbacks != null)
								callbacks.onSuccess(subscriptions.subscriptions);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onResultError(String errorResponse, Object request) {
						// Any request error becomes code 2; errorResponse is not passed on.
						notifyError(2);

					}
				});

		// The access token read above goes to the request separately from params.
		new ListSubscriptionsRequest(params, accessToken).execute();
	}

	/**
	 * Notify error to listener
	 * @param error error code
	 */
	protected final void notifyError(int error) {
		Logger.log(this.context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetSubscriptionsRequestExecutor", "notifyError()", "FAILED: ServerError: " + error);
		try {
			if (callbacks != null)
				callbacks.onFailure(new Bundle(), error);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
