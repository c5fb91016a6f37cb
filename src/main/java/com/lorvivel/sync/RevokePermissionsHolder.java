/*
 * Carries the Context that PermissionsRevokerCallback uses for logging.
 */
package com.lorvivel.sync;

import android.content.Context;

public final class RevokePermissionsHolder {
	
	public Context context;

	public RevokePermissionsHolder(Context context) {
		this.context = context;
	}

}
