package com.cynevia.darioandroid.resource;

/**
 * Exception raised when a localization update is canceled.
 */

public class LocUpdateCanceledException extends RuntimeException {
	/**
	 * Generated serial version UID
	 */
	private static final long serialVersionUID = 5891760251532945203L;
}
