/*
 * Unchecked exception with no message and no extra state; only its type carries meaning.
 */
package com.cynevia.darioandroid.communication.exception;

public class PasswordPolicyException extends RuntimeException {
	private static final long serialVersionUID = 2071751707881653494L;
}
