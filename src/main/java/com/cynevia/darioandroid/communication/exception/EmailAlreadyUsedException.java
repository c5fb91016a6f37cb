/*
 * Unchecked exception with a single message; it adds no fields, so only its type distinguishes it.
 */
package com.cynevia.darioandroid.communication.exception;

public class EmailAlreadyUsedException extends RuntimeException {

	private static final long serialVersionUID = 4304558411040262487L;

	public EmailAlreadyUsedException(String msg) {
		super(msg);
	}
}
