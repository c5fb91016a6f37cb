/*
 * Parses the reply with CapabilityListResponse.parse and reports it only for status 200, 201 or
 * 204. Otherwise it sends "Error fetching user details".
 */
package com.lorvivel.sync;

public final class UserDetailsListener extends LorvivelResponseListener {

    public UserDetailsListener(final ResponseListener listener, final Object tag) {
        super(listener, tag);
    }

    @Override
    public final void onResponse(final Object response) {
        final CapabilityListResponse tokenResponse = CapabilityListResponse.parse(response);
        if (isSuccessStatus(tokenResponse.getStatusCode())) {
            notifySuccess(tokenResponse);
        } else {
            notifyError("Error fetching user details");
        }
    }
}
