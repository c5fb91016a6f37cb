/*
 * Checked exception carrying a message and a cause.
 */
package com.cynevia.darioandroid.communication.sync;

public class SynchronizationException extends Exception {

	public SynchronizationException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
