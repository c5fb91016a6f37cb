/*
 * Stand-in for com.facebook.FacebookException (the Facebook SDK, a sign-in service that is not
 * rebuilt here): a login that failed. The stand-in's login only succeeds or is cancelled.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
