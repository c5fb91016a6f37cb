/*
 * Sends a JSON request through Volley with the app's standard headers, an optional gzip body and a
 * JSON response that carries the HTTP status. Volley calls getHeaders, getBody and
 * parseNetworkResponse around each attempt; the constructors only store session, token, retry
 * count and a fresh request id, then set the retry policy. Callers set gzipEnabled, chunkNumber,
 * syncSource and setDataFormatVersion before the request is queued, since headers and body are
 * built from these fields when sent.
 */
package com.lorvivel.sync;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class LorvivelRequest extends JsonObjectRequest {
	/**
	 * When set, it wins over the session's stored access token for the Authorization header.
	 */
	private String authToken;
	/**
	 * Shared by getHeaders and setDataFormatVersion; entries are overwritten, never removed, so a
	 * header once added stays on later attempts.
	 */
	private Map<String, String> headers = new HashMap(30);
	protected LorvivelPreferences session;
	/**
	 * 32 hex characters made once per object, so Volley's retries send the same
	 * X-Lorvivel-Request-Id.
	 */
	private String requestId;
	/**
	 * Caller-supplied attempt count sent as X-Retry; only the first constructor sets it, the
	 * others leave 0.
	 */
	private int retryCount = 0;

	public boolean gzipEnabled = false;
	public int chunkNumber = 1;
	public String syncSource;

	public LorvivelRequest(LorvivelPreferences session, int method, String url, JSONObject data, int retryCount, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) throws OutOfMemoryError {
		super(method, url, data, successListener, errorListener);
		this.session = session;
		this.retryCount = retryCount;
		requestId = UUID.randomUUID().toString().replace("-", "");
		applyDefaultRetryPolicy();
	}

	public LorvivelRequest(RequestParams requestParams, String oauthToken, JSONObject data, Response.Listener listener, Response.ErrorListener errorListener) {
		// Delegates to the token constructor, taking preferences from the params' context.
		this(LorvivelPreferences.getInstance(requestParams.context), requestParams.method, requestParams.url, data, oauthToken, listener, errorListener);
	}

	public LorvivelRequest(LorvivelPreferences session, int method, String url, JSONObject data, String oauthToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, data, listener, errorListener);
		this.authToken = oauthToken;
		this.session = session;
		this.requestId = UUID.randomUUID().toString().replace("-", "");
		applyDefaultRetryPolicy();
	}

	public LorvivelRequest(LorvivelPreferences session, int method, String url, JSONObject data, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) throws OutOfMemoryError {
		super(method, url, data, successListener, errorListener);
		this.session = session;
		requestId = UUID.randomUUID().toString().replace("-", "");
		applyDefaultRetryPolicy();
	}

	private void applyDefaultRetryPolicy() {
		// 60000 ms initial timeout and one retry; DefaultRetryPolicy adds timeout times the 1.0
		// multiplier, so the retry waits 120000 ms.
		setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
	}

	@Override
	protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		JSONObject json;
		try {
			// Decodes with the charset from the response headers; an unknown charset raises
			// UnsupportedEncodingException, delivered as a ParseError.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			try {
				json = new JSONObject(jsonString);
			} catch (JSONException e) {
				// Body is not JSON: answer with the response headers instead
				json = new JSONObject();
				for (Map.Entry<String, String> entry : response.headers.entrySet()) {
					json.put(entry.getKey(), entry.getValue());
				}
			}
			// Added to both shapes, replacing any status_code the body had, so a listener still
			// reads e.g. 204 from an empty body, which falls back to the headers object.
			json.put("status_code", response.statusCode);
			return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e2) {
			return Response.error(new ParseError(e2));
		} catch (JSONException e3) {
			return Response.error(new ParseError(e3));
		}
	}

	@Override
	public final Map<String, String> getHeaders() throws AuthFailureError {
		String accessToken;
		// Asks the server to close the connection after this response.
		headers.put("Connection", "close");
		headers.put("X-App-Version", DeviceNetworkUtils.getAppVersionName(session.getContext()));
		headers.put("X-Lorvivel-Sdk-Version", "5.3.0");
		headers.put("X-Lorvivel-Ratatouille-Version", Tracker.getInstance(session.getContext()).getRatatouilleVersion());
		Map map = this.headers;
		ServiceController.getInstance();
		map.put("X-Lorvivel-Google-Play-Installed", ServiceController.isGooglePlayServicesAvailable(session.getContext()) ? "1" : "0");
		String timezone = TimeZone.getDefault().getID();
		headers.put("Timezone", timezone);
		headers.put("X-Lorvivel-Timestamp", String.valueOf(System.currentTimeMillis()));
		String androidId = Settings.Secure.getString(session.getContext().getContentResolver(), "android_id");
		if (!TextUtils.isEmpty(androidId))
			headers.put("X-Lorvivel-Device-Id", "Android_" + androidId);
		// An explicit constructor token wins, otherwise the session's token; with neither, no
		// Authorization header is sent.
		if (authToken != null) {
			accessToken = authToken;
		} else {
			accessToken = session.getAccessToken();
		}
		if (accessToken != null) {
			headers.put("Authorization", "Bearer " + accessToken);
		}
		if (requestId != null) {
			headers.put("X-Lorvivel-Request-Id", requestId);
		}
		// Must agree with getBody, which compresses under the same flag.
		if (gzipEnabled)
			headers.put("Content-Encoding", "gzip");

		headers.put("X-Android-Api-Level", String.valueOf(Build.VERSION.SDK_INT));
		if (!TextUtils.isEmpty(Build.MANUFACTURER))
			headers.put("X-Device-Manufacturer", Build.MANUFACTURER);
		if (!TextUtils.isEmpty(Build.MODEL))
			headers.put("X-Device-Model", Build.MODEL);
		if (!TextUtils.isEmpty(Build.BRAND))
			headers.put("X-Device-Brand", Build.BRAND);

		boolean isConnectedToRouter = DeviceNetworkUtils.isConnectedToRouter(session.getContext());
		headers.put("X-Wifi-Connected", String.valueOf(DeviceNetworkUtils.isConnectedToRouter(session.getContext())));
		Context c = this.session.getContext();
		// True only when a network is available and mobile data is enabled.
		boolean mobileDataEnabled = DeviceNetworkUtils.isNetworkAvailable(c);
		if (mobileDataEnabled) {
			mobileDataEnabled = DeviceNetworkUtils.isMobileDataEnabled(c);
		}
		if (isConnectedToRouter) {
			WifiManager wifiManager = (WifiManager) session.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// -127 when no connection info is available
			headers.put("X-Wifi-Signal-Strength", String.valueOf(wifiManager != null && wifiManager.getConnectionInfo() != null ? wifiManager.getConnectionInfo().getRssi() : -127));
		}
		headers.put("X-Mobile-Data-Connected", String.valueOf(mobileDataEnabled));
		// X-Retry is the caller's count; X-Volley-Retry below is Volley's own, 0 on the first
		// attempt and 1 on the retry.
		headers.put("X-Retry", String.valueOf(retryCount));
		headers.put("X-Lorvivel-Operating-System", "android");
		RetryPolicy retryPolicy = getRetryPolicy();
		if (retryPolicy != null) {
			String curRetry = String.valueOf(retryPolicy.getCurrentRetryCount());
			if (!TextUtils.isEmpty(curRetry)) {
				headers.put("X-Volley-Retry", curRetry);
			}
		}
		if (!TextUtils.isEmpty(syncSource)) {
			headers.put("X-Lorvivel-SyncSource", syncSource);
		}
		// Stays 1 unless the caller sets chunkNumber.
		headers.put("X-Lorvivel-Chunk-Number", String.valueOf(chunkNumber));
		boolean hasLocationPermissions = ActivityCompat.checkSelfPermission(this.session.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		headers.put("X-Lorvivel-Location-Permission", hasLocationPermissions ? "enabled" : "disabled");
		return headers;
	}

	public final void setDataFormatVersion(String version) {
		// Kept in the shared map, so it survives getHeaders, which adds entries but never clears
		// them.
		this.headers.put("x-lorvivel-data-format-version", version);
	}

	@Override
	public final byte[] getBody() {
		if (!gzipEnabled)
			return super.getBody();
		byte[] data = super.getBody();
		if (data == null)
			return null;
		try {
			if (gzipEnabled) {
				// The input length only sizes the buffer at first; it grows as needed.
				ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
				GZIPOutputStream gzip = new GZIPOutputStream(bos);
				gzip.write(data);
				// Closing writes the gzip trailer; reading bos before this would give an
				// incomplete stream.
				gzip.close();
				byte[] compress = bos.toByteArray();
				bos.close();
				return compress;
			}
			return data;
		} catch (Exception e) {
			VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", data, "utf-8");
			return null;
		}
	}
}
