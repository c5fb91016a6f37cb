/*
 * Unchecked exception that carries a message and no other state, so catch sites rely on its type.
 */
package com.cynevia.darioandroid.communication.exception;

public class CommitFailureException extends RuntimeException {


	private static final long serialVersionUID = -3657788285820074654L;

	public CommitFailureException(String msg) {
		super(msg);
	}
}
