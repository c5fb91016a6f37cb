package com.lorvivel.resources.user;

import android.os.Bundle;

/**
 * Result of getUserPhone.
 */
public interface UserPhoneCallbacks {

    void onSuccess(UserPhone userPhone);

    void onFailure(Bundle bundle, int errorCode);
}
