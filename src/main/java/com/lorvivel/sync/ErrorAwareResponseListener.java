package com.lorvivel.sync;

public final class ErrorAwareResponseListener extends LorvivelResponseListener {

    public ErrorAwareResponseListener(final ResponseListener listener, final Object tag) {
        super(listener, tag);
    }

    @Override
    public final void onResponse(final Object response) {
        ApiResponse apiResponse = ApiResponse.parse(response);
        // A "failure" status reports the first error's code and passes its missing permissions in
        // place of the request tag.
        if ("failure".equalsIgnoreCase(apiResponse.status)) {
            notifyError(apiResponse.errors.get(0).code, apiResponse.errors.get(0).missingPermissions);
        } else {
            notifySuccess(apiResponse);
        }
    }
}
