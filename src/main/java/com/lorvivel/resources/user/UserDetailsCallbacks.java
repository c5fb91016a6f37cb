package com.lorvivel.resources.user;

import android.os.Bundle;

/**
 * Result of getUserDetails.
 */
public interface UserDetailsCallbacks {

    void onSuccess(UserDetails userDetails);

    void onFailure(Bundle bundle, int errorCode);
}
