package com.lorvivel.sync;

import com.lorvivel.standalonesdk.util.SDKUtils;

public final class ApiStringResponseListener extends LorvivelResponseListener {

    public ApiStringResponseListener(final ResponseListener listener, final Object tag) {
        super(listener, tag);
    }

    @Override
    public final void onResponse(final Object response) {
        // Parses the string form. A "failure" status reports only the first error's code, with the
        // request tag; without errors it reports the unexpected-error message.
        ApiResponse apiResponse = ApiResponse.parse(response.toString());
        if ("failure".equalsIgnoreCase(apiResponse.status)) {
            notifyError(apiResponse.errors == null || apiResponse.errors.isEmpty() ? SDKUtils.errorCodeToString(1) : apiResponse.errors.get(0).code);
        } else {
            notifySuccess(apiResponse);
        }
    }
}
