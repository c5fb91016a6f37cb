/*
 * Parses a reply with UserPhone.fromJson and forwards the whole object on a success status;
 * otherwise it reports the fixed message "Error fetching user phone".
 */
package com.lorvivel.sync;

import com.lorvivel.resources.user.UserPhone;

public final class UserPhoneCallback extends LorvivelResponseListener {

    public UserPhoneCallback(final ResponseListener listener,
                             final Object body) {
        super(listener, body);
    }

    @Override
    public final void onResponse(final Object response) {
        final UserPhone responseData = UserPhone.fromJson(response);
        if(isSuccessStatus(responseData.getStatusCode())) {
            notifySuccess(responseData);
        } else {
            notifyError("Error fetching user phone");
        }
    }
}
