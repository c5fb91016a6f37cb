/*
 * Provider that runs a GoogleLocationCollector through the base start and stop. Its sync asks that
 * collector for an immediate update with the manual flag and sync source, then returns 0.
 */
package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.networkproxy.sync.SyncSource;

public final class SyncDataProvider extends AbstractCollectorProvider {
	
	public SyncDataProvider(Context context, DataType type) {
		super(context, type);
		collector = new GoogleLocationCollector(context);
	}
	
	@Override
	public int sync(boolean isManual, SyncSource syncSource) {
		((GoogleLocationCollector)collector).registerImmediateUpdate(isManual, syncSource);
		return 0;
	}
}
