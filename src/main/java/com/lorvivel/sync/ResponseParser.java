/*
 * Base for response parsers; subclasses fill fields, and success starts true.
 */
package com.lorvivel.sync;

public abstract class ResponseParser {
	protected boolean success = true;

	public abstract void parse(String response, int requestCode);

	public final boolean isSuccess() {
		return this.success;
	}
}
