/*
 * Unchecked exception that carries only a message; callers tell this case apart by its type.
 */
package com.cynevia.darioandroid.communication.exception;

public class ChangeEmailException extends RuntimeException {


	private static final long serialVersionUID = 2071751707881653494L;

	public ChangeEmailException(String msg) {
		super(msg);
	}
}
