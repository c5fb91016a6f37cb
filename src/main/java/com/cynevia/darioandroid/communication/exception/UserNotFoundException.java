/*
 * Checked HTTP response exception that holds a status code and message via
 * BaseHttpResponceException and adds nothing more.
 */
package com.cynevia.darioandroid.communication.exception;

public class UserNotFoundException extends BaseHttpResponceException {

	private static final long serialVersionUID = 7323956479554637856L;

	public UserNotFoundException(int statusCode, String s) {
		super(statusCode, s);
	}

}
