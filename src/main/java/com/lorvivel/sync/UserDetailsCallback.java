/*
 * Parses a reply with UserDetails.fromJson and forwards the whole object on a success status;
 * otherwise it reports the fixed message "Error fetching user details".
 */
package com.lorvivel.sync;

import com.lorvivel.resources.user.UserDetails;

public final class UserDetailsCallback extends LorvivelResponseListener {

    public UserDetailsCallback(final ResponseListener listener,
                               final Object body) {
        super(listener, body);
    }

    @Override
    public final void onResponse(final Object response) {
        final UserDetails responseData = UserDetails.fromJson(response);
        if(isSuccessStatus(responseData.getStatusCode())) {
            notifySuccess(responseData);
        } else {
            notifyError("Error fetching user details");
        }
    }
}
