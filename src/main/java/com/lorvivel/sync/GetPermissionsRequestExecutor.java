package com.lorvivel.sync;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks;
import com.lorvivel.sdk.object.Permission;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetPermissionRequestExecutor class is responsible for getting all application's permissions form the server.<br/>
 * The result is returned via GetPermissionsRequestCallbacks interface.
 *
 */
public final class GetPermissionsRequestExecutor {

	private Context context;

	private GetPermissionsRequestCallbacks callbacks;

	/**
	 * Constructs a new GetPermissionRequestExecutor with the given
	 * parameters.
	 * @param context - used to build the request and to log.
	 */
	public GetPermissionsRequestExecutor(Context context) {
		this.context = context;
	}

	/**
	 * fetchPermissions: fetches all application's permissions.
	 * @param appUid - the unique identifier of the application
	 * @param callbacks - executor will use these call backs to notify its caller on result
	 */
	public final void fetchPermissions(final String appUid, GetPermissionsRequestCallbacks callbacks) {
		// Both listeners read this field when they fire, so the callbacks from the latest call
		// receive every pending result.
		this.callbacks = callbacks;
		// The path is appended directly to the configured API base, so that base must end with a
		// separator.
		String url = ServerConfig.getApiUrl(context) + "api/applications/"+appUid+"/public";

		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JSONArray rawPermissionsArray = response.optJSONArray("permissions");
				// A missing or empty permissions array is reported as failure code 8, never as an
				// empty success.
				if (rawPermissionsArray == null || rawPermissionsArray.length() == 0) {
					notifyError(8);
				} else {
					ArrayList<Permission> allPermissionsFromServer = new ArrayList<Permission>();
					for (int i = 0; i < rawPermissionsArray.length(); i++) {
						// An entry that fails to parse is skipped and the rest are still
						// delivered, so the list can be shorter than the array, or even empty.
						try {
							Permission permissionFromServer = Permission.fromJson(rawPermissionsArray.getJSONObject(i));
							allPermissionsFromServer.add(permissionFromServer);
						} catch(JSONException ex) {
							ex.printStackTrace();
						}
					}
					notifySuccess(allPermissionsFromServer);
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any request error reaches the caller as code 2; the Volley error detail is
				// dropped.
				notifyError(2);
			}
		};
		
		JsonRequest.RequestSpecBuilder mRequestBuilder = new JsonRequest.RequestSpecBuilder(url, Request.Method.GET);
		mRequestBuilder.setSuccessListener(successListener).setErrorListener(errorListener);

		// The queue gets the application context rather than the one passed to the constructor.
		NetworkRequestWrapper.enqueueRequest(context.getApplicationContext(), mRequestBuilder.build());
	}

	/**
	 * Notify error to listener
	 * @param error error code
	 */
	protected final void notifyError(int error) {
		Logger.log(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetPermissionsRequestExecutor", "notifyError()", 
				"Server Error: " + error);
		// A RemoteException from the caller is logged and swallowed, so it never propagates into
		// the response listener.
		try {
			callbacks.onFailure(new Bundle(),error);
		} catch (RemoteException e) {
			e.printStackTrace();
			Logger.logException(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, "GetPermissionsRequestExecutor", "notifyError()", e);
		}
	}

	/**
	 * Notify success to listeners
	 * @param allPermissions permissions
	 */
	protected final void notifySuccess(ArrayList<Permission> allPermissions) {
		// The log line lists display names each followed by a comma, e.g. "SUCCESS: A,B,".
		StringBuilder sb = new StringBuilder();
		sb.append("SUCCESS: ");
		for (Permission permission : allPermissions) {
			sb.append(permission.getDisplayName());
			sb.append(",");
		}
		Logger.log(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK, "GetPermissionsRequestExecutor", "notifySuccess()", sb.toString());
		try {
			callbacks.onSuccess(allPermissions);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
