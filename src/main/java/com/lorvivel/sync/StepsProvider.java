/*
 * Steps provider that chooses a foreground or background collector at construction from the saved
 * foreground preference. When it chooses foreground, it first unregisters the background steps
 * listener.
 */
package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.networkproxy.sync.SyncSource;

public final class StepsProvider extends AbstractDataProvider {
	
	private DataCollector collector;
	
	public StepsProvider(Context context) {
		super(DataType.STEPS);
		this.context = context;
		boolean isLorvivelAsForeground = LorvivelPreferences.getInstance(context).isLorvivelAsForeground();
		if(isLorvivelAsForeground){
			StepsBackgroundCollector.unregisterStepsListener(this.context);
			collector = new StepsForegroundCollector(this.context);
		} else {
			collector = new StepsBackgroundCollector(this.context);
		}
	}
	
	@Override
	public void start() {
		// active follows whether the collector reports that it started.
		active = collector.start();
	}
	
	@Override
	public void stop() {
		collector.stop();
		active = false;
	}
	
	@Override
	public boolean isActive() {
		return super.isActive();
	}
	
	@Override
	public void startCollection(boolean forceStart) {
		// Only forced starts act, and only when the foreground preference is off when checked.
		// Their result is not stored in active.
		if(forceStart) {
			boolean isLorvivelAsForeground = LorvivelPreferences.getInstance(context).isLorvivelAsForeground();
			if (!isLorvivelAsForeground) {
				collector.start();
			}
		}
	}
	
	@Override
	public int sync(boolean isManual, SyncSource syncSource) {
		// A manual sync forces a collection, and any other sync does nothing. Both return 0.
		this.startCollection(isManual);
		return 0;
	}
}
