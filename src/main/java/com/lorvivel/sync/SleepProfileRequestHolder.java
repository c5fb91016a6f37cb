/*
 * Carries the Context that SleepProfileFetcherCallback uses for logging.
 */
package com.lorvivel.sync;

import android.content.Context;

public final class SleepProfileRequestHolder {
	
	public Context context;

	public SleepProfileRequestHolder(Context context) {
		this.context = context;
	}

}
