/*
 * Unchecked exception carrying a message and nothing else; catch sites depend on its type.
 */
package com.cynevia.darioandroid.communication.exception;

public class PullFailureException extends RuntimeException {

	private static final long serialVersionUID = 5839389864629810831L;

	public PullFailureException(String msg) {
		super(msg);
	}
}
