/*
 * Unchecked exception built either from a status code and message or from a whole HTTP response,
 * and toString reports whichever of the two is present. Nothing is passed to the RuntimeException
 * constructor, so all detail lives in this class's own fields.
 */
package com.cynevia.darioandroid.communication.exception;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class LoginFailedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 marks that no status code was given, and toString uses it to choose its output.
	 */
	private int statusCode = -1;
	private String message;

	private HttpResponse mResponse;

	public LoginFailedException(int statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
	}

	public LoginFailedException(HttpResponse response) {
		this.mResponse = response;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String getMessage() {
		// Returns null when the exception was built from a response, because only the
		// code-and-message constructor sets this field.
		return message;
	}

	public HttpResponse getResponse() {
		return mResponse;
	}

	@Override
	public String toString() {
		// Response details take priority over the code and message. For code 401 and message
		// "bad", super.toString() already gives the class name plus ": bad", so the result ends in
		// ": bad: <401: bad>".
		if (mResponse != null) {
			final StatusLine statusLine = mResponse.getStatusLine();
			return super.toString() + ": <" + statusLine.getStatusCode()
					+ ": " + statusLine.getReasonPhrase() + ">";
		} else if (message != null || statusCode != -1) {
			return super.toString() + ": <" + statusCode
					+ ": " + message + ">";
		} else {
			return super.toString();
		}

	}
}
