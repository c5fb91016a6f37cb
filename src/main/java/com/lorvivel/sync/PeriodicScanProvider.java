/*
 * Schedules ScanWorker through WorkManager to run every 15 minutes while active. It uses one
 * request that is built at construction and tagged ScanWorker.
 */
package com.lorvivel.sync;

import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.lorvivel.core.data.ScanWorker;
import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.concurrent.TimeUnit;

public final class PeriodicScanProvider extends DataProvider {
	
	private PeriodicWorkRequest workRequest;
	
	public PeriodicScanProvider(DataType type) {
		super(type);
		PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(ScanWorker.class, 15, TimeUnit.MINUTES);
		builder.addTag("ScanWorker");
		workRequest = builder.build();
	}
	
	@Override
	public void start() {
		// Cancelling by tag before enqueuing keeps repeated starts from stacking copies of the
		// periodic job. stop cancels by the same tag.
		WorkManager.getInstance().cancelAllWorkByTag("ScanWorker");
		WorkManager.getInstance().enqueue(workRequest);
		active = true;
	}
	
	@Override
	public void stop() {
		WorkManager.getInstance().cancelAllWorkByTag("ScanWorker");
		active = false;
	}
	
	@Override
	public int sync(boolean isManual, SyncSource syncSource) {
		// The scanning is left to the worker, so sync does nothing and returns -1.
		return -1;
	}
}
