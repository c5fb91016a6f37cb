package com.lorvivel.android.authentication;

/**
 * Failure side shared by the authentication callbacks; errorCode reads through
 * SDKUtils.errorCodeToString.
 */
public interface BaseAuthenticateCallBack {

    void onFailure(int errorCode);
}
