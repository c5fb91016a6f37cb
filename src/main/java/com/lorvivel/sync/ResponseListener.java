/*
 * Receives request outcomes, each with the original body object carried over from RequestParams.
 */
package com.lorvivel.sync;

import com.lorvivel.sdk.object.BaseResponseData;

public interface ResponseListener {
    void onResultSuccess(final BaseResponseData responseData, final Object originalBody);
    void onResultError(final String error, final Object originalBody);
}
