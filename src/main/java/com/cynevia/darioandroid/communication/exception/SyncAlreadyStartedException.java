/*
 * Unchecked exception carrying a message, with no extra state beyond what RuntimeException
 * provides.
 */
package com.cynevia.darioandroid.communication.exception;

public class SyncAlreadyStartedException extends RuntimeException {

	private static final long serialVersionUID = 5891760251532945203L;

	public SyncAlreadyStartedException(String msg) {
		super(msg);
	}
}
