/*
 * Stand-in for com.facebook.login.LoginBehavior (the Facebook SDK, a sign-in service that is not
 * rebuilt here): how a login would be shown. The stand-in's login shows nothing (LoginManager).
 */
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
