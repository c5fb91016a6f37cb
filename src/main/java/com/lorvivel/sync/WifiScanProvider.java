/*
 * Provider that wraps a visible access point scan collector and receives its results. active is
 * true from a successful start until the scan completes, fails or is stopped.
 */
package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.networkproxy.sync.SyncSource;

public final class WifiScanProvider extends AbstractScanDataProvider {
	
	public WifiScanProvider(Context context, DataType dataType) {
		super(dataType);
		this.context = context;
		scanCollector = new VisibleApsCollector(context);
		scanCollector.setCallback(this);
	}
	
	public WifiScanProvider(Context context, DataType dataType, ScanListener scanListener) {
		this(context, dataType);
		this.delegate = scanListener;
	}
	
	@Override
	public void startCollection(boolean forceStart) {
		// active takes the collector's report of whether the scan began.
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
	
	@Override
	public int sync(boolean isManual, SyncSource syncSource) {
		// Every sync forces a scan and returns 0 whether or not it started.
		startCollection(true);
		return 0;
	}
}
