/*
 * Provider that wraps a Bluetooth scan collector and receives its results. active is true from a
 * successful start until the scan completes, fails or is stopped.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.support.annotation.RequiresApi;

import com.lorvivel.networkproxy.sync.SyncSource;

@RequiresApi(api = 18)
public final class BluetoothScanProvider extends AbstractScanDataProvider {
	
	public BluetoothScanProvider(Context context, DataType dataType) {
		super(dataType);
		this.context = context;
		scanCollector = new BluetoothCollector(this.context);
		scanCollector.setCallback(this);
	}
	
	public BluetoothScanProvider(Context context, DataType dataType, ScanListener scanListener) {
		this(context, dataType);
		delegate = scanListener;
	}
	
	@Override
	public void startCollection(boolean forceStart) {
		// active takes the collector's own report of whether the scan began.
		active = scanCollector.startCollection(forceStart);
	}
	
	@Override
	public void stop() {
		scanCollector.stop();
		active = false;
	}
	
	@Override
	public void onCompleted() {
		super.onCompleted();
		active = false;
	}
	
	@Override
	public void onFailed(int error, String message) {
		super.onFailed(error, message);
		active = false;
	}
	
	/**
	 * Every sync forces a scan and returns 0 whether or not the scan actually started.
	 */
	@Override
	public int sync(boolean isManual, SyncSource syncSource) {
		startCollection(true);
		return 0;
	}
}
