/*
 * Collector that starts a visible access point scan through the VapScanner singleton and reports
 * the scan's end through the base completion and failure hooks.
 */
package com.lorvivel.sync;

import android.content.Context;

public final class VisibleApsCollector extends AbstractScanCollector {
	
	public VisibleApsCollector(Context context) {
		super(context);
	}
	
	@Override
	public boolean start() {
		return startCollection(false);
	}
	
	@Override
	public boolean startCollection(boolean forceStart) {
		running = true;
		boolean started = VapScanner.getInstance().scan(appContext, forceStart, new ScanCallback() {
			@Override
			public void onScanFinished() {
				VisibleApsCollector.this.onCompleted();
			}
		});
		if (!started) {
			// A scan that cannot start is reported as a failure at once, and false is returned.
			onFailed(2097153, "Unable to start visible access points scan");
		}
		return started;
	}
	
	@Override
	public void stop() {
		VapScanner.getInstance().stopScan(appContext);
		// Stopping always reports a failure, so listeners see a cancelled scan as a failed one.
		onFailed(2097154, "Visible access points scan stopped/canceled");
	}
}
