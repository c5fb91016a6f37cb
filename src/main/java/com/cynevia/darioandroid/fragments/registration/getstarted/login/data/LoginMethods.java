/*
 * Enumerates the two login routes, each stored as LoginData.method().
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.data;

public enum LoginMethods {
    FACEBOOK_LOGIN,
    EMAIL_LOGIN
}
