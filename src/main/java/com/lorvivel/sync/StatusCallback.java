/*
 * Parses a reply with UserLoginResponse.parse and passes the whole parsed response to
 * notifySuccess when its status code counts as success.
 */
package com.lorvivel.sync;

public final class StatusCallback extends LorvivelResponseListener {

    public StatusCallback(final ResponseListener listener,
                          final Object body) {
        super(listener, body);
    }

    @Override
    public final void onResponse(final Object response) {
        final UserLoginResponse loginResponse = UserLoginResponse.parse(response);
        if(isSuccessStatus(loginResponse.getStatusCode())) {
            notifySuccess(loginResponse);
        }
    }
}
