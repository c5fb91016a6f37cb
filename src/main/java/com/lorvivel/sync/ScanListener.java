/*
 * Callback told when a scan completes, or when it fails with a code and a message.
 */
package com.lorvivel.sync;

public interface ScanListener {
	void onCompleted();
	void onFailed(int code, String message);
}
