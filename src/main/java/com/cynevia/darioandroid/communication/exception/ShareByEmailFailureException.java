/*
 * Unchecked exception with only the default constructor, so it carries no message.
 */
package com.cynevia.darioandroid.communication.exception;

public class ShareByEmailFailureException extends RuntimeException {

	private static final long serialVersionUID = 5839389864629810831L;
}
