package com.lorvivel.sync;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.sdk.object.JsonResponseData;

import org.json.JSONObject;

/**
 * Utility class with static functions for queuing newly created volley
 * requests through the {@link ImageRequestManager}, or for executing
 * them while blocking the calling thread.
 */
public final class NetworkRequestWrapper {

    /**
     * Dummy locks for the queuing functions
     */
    private static final Object queueLock = new Object();
    /**
     * The two kinds of call use separate locks, so a blocking call never waits behind queueing.
     * Within each kind, calls run one at a time.
     */
    private static final Object blockingLock = new Object();


    /**
     * Enqueue a request to the Volley request queue
     *
     * @param context    current application or activity context instance
     * @param requestSpec newly created request object
     */
    public static void enqueueRequest(Context context, JsonRequest requestSpec) {
        // The request is always built with the application context.
        queueRequest(context, requestSpec.build(context.getApplicationContext()));
    }

    /**
     * Queue a request to the Volley request queue
     *
     * @param context application or activity context instance
     * @param request newly created {@link LorvivelRequest} object
     */
    private static void queueRequest(Context context, LorvivelRequest request) {
        // The network check and the enqueue happen under one lock.
        synchronized (NetworkRequestWrapper.queueLock) {
            boolean isNetworkAvailable = DeviceNetworkUtils.isNetworkAvailable(context);

            // add volley request to global request queue for processing
            if (isNetworkAvailable) {
                // The listeners fire later, from the queue.
                ImageRequestManager.getInstance(context).getRequestQueue().add(request);

            } else {
                // When offline, the request is never queued. Its error listener is called at once
                // on the calling thread, with a cause carrying "No Internet Connection".
                VolleyError error = new VolleyError();
                error.initCause(new Throwable("No Internet Connection"));

                request.getErrorListener().onErrorResponse(error);
            }
        }
    }

    /**
     * Execute a request and block the thread until the response has been returned
     *
     * @param context application or activity context instance
     * @param requestSpec newly created {@link JsonRequest} object
     * @return the json response, or null on failure
     */
    public static JSONObject executeBlocking(Context context, JsonRequest requestSpec) {
        // Every blocking call is serialized, so one slow request holds up all other blocking
        // callers for its whole duration.
        synchronized (NetworkRequestWrapper.blockingLock) {
            if (!DeviceNetworkUtils.isNetworkAvailable(context)) {
                Logger.log(context, Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.SYNC,
                        "NetworkRequestWrapper", "executeBlocking", "No Internet Connection");
                // Being offline returns null, the same as a failed request.
                return null;
            }

            try {
                LorvivelRequest request      = requestSpec.build(context);
                // A result that is not a JSONObject throws ClassCastException, which is not caught
                // here.
                JSONObject   jsonResponse = (JSONObject) ImageRequestManager.getInstance(context)
                        .getCachedOrNetworkResponse(request).result;

                return jsonResponse;

            } catch (VolleyError error) {
                error.printStackTrace();

                Logger.logException(context, Logger.Level.ERROR, Logger.Category.NETWORK,
                        "NetworkRequestWrapper", "executeBlocking", error);

                return null;
            }
        }
    }

    /**
     * Resolve and retrieve the error message from the given {@link VolleyError} instance
     *
     * @param error the VolleyError instance that was thrown
     * @return  the generated string of the error message
     */
    public static String getErrorMessage(VolleyError error) {
        // inner error message field
        String message;

        // Tries the error's own message first, then the raw response body, then a fixed fallback.
        if ((error != null)) {
            // get error message
            message = error.getMessage();

            // is message empty?
            if (!TextUtils.isEmpty(message)) {
                // message is OK, return it
                return message;
            }

            // get error message from network response
            if ((error.networkResponse != null) && (error.networkResponse.data != null)) {
                // The body bytes are decoded with the platform default charset.
                return new String(error.networkResponse.data);
            }
        }

        return new String("Unknown Error");
    }

    /**
     * Retrieve the error code from the given {@link VolleyError} instance
     *
     * @param error the VolleyError instance that was thrown
     * @return the response's status code or -1 an invalid code
     */
    public static int getErrorCode(VolleyError error) {
        // Returns -1 when there is no network response, e.g. for the offline error built in
        // queueRequest.
        return ((error != null) && (error.networkResponse != null)) ?
                error.networkResponse.statusCode : -1;
    }

    /**
     * Execute a newly-built request to the server by a standard JSON request
     *
     * @param apiRequest    the {@link RequestParams} instance with
     *                      the specified callbacks
     * @param params        the parameters that will be sent to the server
     *                      with the request
     * @param requestTag    the tag that will point to the request's data format
     *                      version
     * @param syncSource    the source that identifies the request
     */
    public static void sendJsonRequest(final RequestParams apiRequest, JSONObject params,
            final String requestTag, SyncSource syncSource)
    {
        // create json request
        LorvivelRequest request = new LorvivelRequest(
                apiRequest,
                LorvivelPreferences.getInstance(apiRequest.context).getAccessToken(),
                params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public final void onResponse(JSONObject response) {
                        JsonResponseData responseData = new JsonResponseData(response);
                        apiRequest.listener.onResultSuccess(responseData, apiRequest.body);
                    }
                },
                new Response.ErrorListener() {

                    // With neither a message nor a response, the result is "Response code: -1
                    // Error: Unknown Error".
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        // get error reason
                        String errorMessage = getErrorMessage(error);

                        // format error code + description in a single message
                        String outMessage = "Response code: " + getErrorCode(error) + " " + "Error: " + errorMessage;

                        // log error message
                        Context context = apiRequest.context.getApplicationContext();

                        // The error is logged only when an application context is available. The
                        // listener is called either way.
                        if (context != null) {
                            Logger.log(context,
                                    Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.SYNC, "NetworkRequestWrapper", "execute", outMessage);
                        }

                        // pass failure callback to listener
                        apiRequest.listener.onResultError(outMessage, apiRequest.body);
                    }

                });

        // set request's data format version
        request.setDataFormatVersion(requestTag);

        // enable request gzipping
        request.gzipEnabled = true;
        // syncSource must not be null. Unlike JsonRequest.build, there is no NotDefined fallback.
        request.syncSource = syncSource.name();
        request.setShouldCache(false);
        // The chunk number is always 1 for these requests.
        request.chunkNumber = 1;

        // queue volley request
        queueRequest(apiRequest.context.getApplicationContext(), request);
    }

}
