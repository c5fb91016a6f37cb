package com.lorvivel.sync;

import com.lorvivel.standalonesdk.util.SDKUtils;

public final class ErrorAwareResponseListener extends LorvivelResponseListener {

    public ErrorAwareResponseListener(final ResponseListener listener, final Object tag) {
        super(listener, tag);
    }

    @Override
    public final void onResponse(final Object response) {
        ApiResponse apiResponse = ApiResponse.parse(response);
        // A "failure" status reports the first error's code and passes its missing permissions in
        // place of the request tag; without errors it reports the unexpected-error message.
        if ("failure".equalsIgnoreCase(apiResponse.status)) {
            ApiResponse.ApiError error = apiResponse.errors == null || apiResponse.errors.isEmpty() ? null : apiResponse.errors.get(0);
            notifyError(error == null ? SDKUtils.errorCodeToString(1) : error.code, error == null ? null : error.missingPermissions);
        } else {
            notifySuccess(apiResponse);
        }
    }
}
