/*
 * An unchecked exception that can be raised either bare or with a detail message passed to the
 * superclass.
 */
package com.cynevia.darioandroid.database.exception;

public class NoCurrentSessionException extends RuntimeException {

	private static final long serialVersionUID = -7414056047075933758L;

	public NoCurrentSessionException() {
		super();
	}

	public NoCurrentSessionException(String message) {
		super(message);
	}
}
