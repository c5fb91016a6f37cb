/*
 * Checked HTTP response exception carrying a status code and message through
 * BaseHttpResponceException, with no further fields or behaviour.
 */
package com.cynevia.darioandroid.communication.exception;

public class UserAuthenticationException extends BaseHttpResponceException {

	private static final long serialVersionUID = -8549372054173896340L;

	public UserAuthenticationException(int statusCode, String s) {
		super(statusCode, s);
	}
}
