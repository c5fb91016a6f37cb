/*
 * Provider whose start and stop run a GoogleARCollector through the base class. Its sync does
 * nothing and returns -1.
 */
package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.networkproxy.sync.SyncSource;

public final class SensorDataProvider extends AbstractCollectorProvider {
	
	public SensorDataProvider(Context context, DataType type) {
		super(context, type);
		collector = new GoogleARCollector(context);
	}
	
	@Override
	public int sync(boolean isManual, SyncSource syncSource) {
		return -1;
	}
}
