/*
 * Runs a Bluetooth scan and a visible access point scan side by side and calls the given callback
 * once both have ended, whether each one completed or failed. Each sub-collector reports to its
 * own listener. That listener marks its half as done, detaches itself from the collector and then
 * checks both flags under one shared lock. When both halves are done, the current time is saved in
 * preferences as the last scan time.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.support.annotation.RequiresApi;

@RequiresApi(api = 18)
public final class CombinedScanCollector extends AbstractScanCollector {
	
	private BluetoothCollector bluetoothCollector;
	private VisibleApsCollector wifiCollector;
	/**
	 * Guards both done flags, so that setting one flag and testing the pair happen as one step.
	 */
	private Object lock = new Object();
	private boolean wifiScanDone;
	private boolean bluetoothScanDone;
	private ScanCallback listener;
	
	/**
	 * Completion and failure are treated alike, since either one ends the Bluetooth half.
	 */
	private ScanListener bluetoothListener = new ScanListener() {
		@Override
		public void onCompleted() {
			synchronized(lock){
				bluetoothScanDone = true;
				bluetoothCollector.clearCallback();
				// Only the listener that finds the other half already done sends the finished
				// callback and saves the time.
				if(wifiScanDone && bluetoothScanDone && listener != null) {
					listener.onScanFinished();
					LorvivelPreferences.getInstance(appContext).setLongValue("KEY_LAST_SCAN_DATA", System.currentTimeMillis());
				}
			}
		}
		
		@Override
		public void onFailed(int code, String message) {
			synchronized(lock){
				bluetoothScanDone = true;
				bluetoothCollector.clearCallback();
				if(wifiScanDone && bluetoothScanDone && listener != null) {
					listener.onScanFinished();
					LorvivelPreferences.getInstance(appContext).setLongValue("KEY_LAST_SCAN_DATA", System.currentTimeMillis());
				}
			}
		}
	};
	
	/**
	 * Mirrors the Bluetooth listener for the access point half.
	 */
	private ScanListener wifiListener = new ScanListener() {
		@Override
		public void onCompleted() {
			synchronized(lock){
				wifiScanDone = true;
				wifiCollector.clearCallback();
				if(wifiScanDone && bluetoothScanDone && listener != null) {
					listener.onScanFinished();
					LorvivelPreferences.getInstance(appContext).setLongValue("KEY_LAST_SCAN_DATA", System.currentTimeMillis());
				}
			}
		}
		
		@Override
		public void onFailed(int code, String message) {
			synchronized(lock){
				wifiScanDone = true;
				wifiCollector.clearCallback();
				if(wifiScanDone && bluetoothScanDone && listener != null) {
					listener.onScanFinished();
					LorvivelPreferences.getInstance(appContext).setLongValue("KEY_LAST_SCAN_DATA", System.currentTimeMillis());
				}
			}
		}
	};
	
	public CombinedScanCollector(Context context, ScanCallback callback) {
		super(context);
		bluetoothCollector = new BluetoothCollector(context);
		wifiCollector = new VisibleApsCollector(context);
		bluetoothCollector.setCallback(bluetoothListener);
		wifiCollector.setCallback(wifiListener);
		this.listener = callback;
	}
	
	@Override
	public boolean startCollection(boolean forceStart) {
		// Starts only the collectors that are not already running. The result is true if at least
		// one of them started on this call, and false when both were already running or neither
		// could start.
		boolean isStarted = false;
		if(!bluetoothCollector.isRunning())
			isStarted |= bluetoothCollector.start();
		if(!wifiCollector.isRunning())
			isStarted |= wifiCollector.start();
		
		return isStarted;
	}
	
	@Override
	public boolean start() {
		return startCollection(false);
	}
	
	@Override
	public void stop() {
		bluetoothCollector.stop();
		wifiCollector.stop();
	}
	
	@Override
	public boolean isRunning() {
		// Counts as running while either scan is still going.
		return bluetoothCollector.isRunning() || wifiCollector.isRunning();
	}
}
