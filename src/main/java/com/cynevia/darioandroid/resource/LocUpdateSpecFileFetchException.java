package com.cynevia.darioandroid.resource;

/**
 * Exception raised when fetching a specific file of a localization update fails.
 */

public class LocUpdateSpecFileFetchException extends RuntimeException {
	/**
	 * Generated serial version UID
	 */
	private static final long serialVersionUID = 5891760251532945203L;

	/**
	 * Unchecked; the message is the only detail carried, with no cause attached.
	 */
	public LocUpdateSpecFileFetchException(String message) {
		super(message);
	}
}
