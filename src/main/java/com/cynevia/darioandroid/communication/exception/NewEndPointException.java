/*
 * Registration failure subtype that can hold raw response text in a public field, which stays null
 * when built without one.
 */
package com.cynevia.darioandroid.communication.exception;

public class NewEndPointException extends RegistratioFailedException {
	public String response;

	public NewEndPointException() {
		super();
	}

	public NewEndPointException(String response) {
		this.response = response;
	}
}
