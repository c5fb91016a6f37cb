/*
 * Unchecked exception with a single message and no further fields or behaviour.
 */
package com.cynevia.darioandroid.communication.exception;

public class PushFailureException extends RuntimeException {


	private static final long serialVersionUID = 2071751707881653494L;

	public PushFailureException(String msg) {
		super(msg);
	}
}
