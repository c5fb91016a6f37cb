package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.core.data.providers.DataProvider;

public abstract class AbstractCollectorProvider extends DataProvider {
	
	protected DataCollector collector;
	
	public AbstractCollectorProvider(Context context, DataType type) {
		super(type);
		this.context = context;
	}
	
	/**
	 * active becomes true even when there is no collector or start fails. stop always clears it.
	 */
	@Override
	public final void start() {
		if(collector != null) {
			collector.start();
		}
		active = true;
	}
	
	@Override
	public final void stop() {
		if(collector != null)
			collector.stop();
		active = false;
	}
}
