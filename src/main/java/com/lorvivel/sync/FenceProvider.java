/*
 * Provider whose start and stop run a GoogleFenceCollector through the base class. Its sync does
 * no work and returns -1.
 */
package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.networkproxy.sync.SyncSource;

public final class FenceProvider extends AbstractCollectorProvider {
	
	public FenceProvider(Context context) {
		super(context, DataType.FENCE);
		this.collector = new GoogleFenceCollector(context);
	}
	
	@Override
	public int sync(boolean isManual, SyncSource syncSource) {
		return -1;
	}
}
