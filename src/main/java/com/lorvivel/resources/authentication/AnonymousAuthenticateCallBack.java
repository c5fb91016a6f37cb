package com.lorvivel.resources.authentication;

import com.lorvivel.android.authentication.BaseAuthenticateCallBack;

/**
 * Result of an anonymous authentication.
 */
public interface AnonymousAuthenticateCallBack extends BaseAuthenticateCallBack {

    void onSuccess(AnonymousAuthenticateData data);
}
