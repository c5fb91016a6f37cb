/*
 * Checked HTTP response exception that keeps a status code and message through
 * BaseHttpResponceException, adding nothing else.
 */
package com.cynevia.darioandroid.communication.exception;

public class InternalServerEcxeption extends BaseHttpResponceException {

	private static final long serialVersionUID = -8300689028742467815L;

	public InternalServerEcxeption(int statusCode, String s) {
		super(statusCode, s);
	}

}
