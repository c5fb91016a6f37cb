/*
 * Base Volley success listener that checks a reply's status and forwards it, with the request tag,
 * to a ResponseListener callback. Subclasses override onResponse to parse their own types and then
 * use notifySuccess and notifyError, which do nothing when the callback is null.
 */
package com.lorvivel.sync;

import com.android.volley.Response;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.standalonesdk.util.SDKUtils;

public class LorvivelResponseListener implements Response.Listener {

    protected ResponseListener callback;
    protected Object tag;

    public LorvivelResponseListener(final ResponseListener listener, final Object tag) {
        callback = listener;
        this.tag = tag;
    }

    /**
     * Only 200, 201 and 204 return true; 202 or any other code returns false.
     */
    public static boolean isSuccessStatus(final int statusCode) {
        switch (statusCode) {
            case 201:
                return true;
            case 204:
            case 200:
                return true;
        }
        return false;
    }

    @Override
    public void onResponse(final Object response) {
        try {
            // Any exception while wrapping falls through to the same error code 1 as a non-success
            // status.
            final BaseResponseData data = new BaseResponseData(response);
            if (isSuccessStatus(data.getStatusCode())) {
                notifySuccess(data);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        notifyError(SDKUtils.errorCodeToString(1));
    }

    public final void notifyError(final String errorMessage) {
        if (callback == null) {
            return;
        }
        callback.onResultError(errorMessage, tag);
    }

    /**
     * Passes the given object in place of the request tag, which lets a subclass hand extra error
     * detail to the callback.
     */
    protected final void notifyError(final String errorMessage, final Object object) {
        if (callback == null) {
            return;
        }
        callback.onResultError(errorMessage, object);
    }

    public final void notifySuccess(final BaseResponseData data) {
        if (callback == null) {
            return;
        }
        callback.onResultSuccess(data, tag);
    }

}
