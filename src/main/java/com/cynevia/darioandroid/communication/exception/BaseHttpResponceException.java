/*
 * Common checked parent for exceptions that carry an HTTP status code and a message, both handed
 * directly to the Apache HttpResponseException constructor.
 */
package com.cynevia.darioandroid.communication.exception;

import org.apache.http.client.HttpResponseException;

public class BaseHttpResponceException extends HttpResponseException {

	private static final long serialVersionUID = 2985522183780695304L;

	public BaseHttpResponceException(int statusCode, String s) {
		super(statusCode, s);
	}
}
