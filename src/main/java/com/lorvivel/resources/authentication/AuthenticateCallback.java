package com.lorvivel.resources.authentication;

import com.lorvivel.android.authentication.BaseAuthenticateCallBack;

/**
 * Result of a phone (UI) authentication.
 */
public interface AuthenticateCallback extends BaseAuthenticateCallBack {

    void onSuccess(AuthenticateData data);
}
