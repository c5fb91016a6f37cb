/*
 * Base for data providers whose plain start hands off to startCollection with forceStart false, so
 * subclasses define only how collection begins.
 */
package com.lorvivel.sync;

import com.lorvivel.core.data.providers.DataProvider;

public abstract class AbstractDataProvider extends DataProvider {
	
	public AbstractDataProvider(DataType type) {
		super(type);
	}
	
	@Override
	public void start() {
		startCollection(false);
	}
	
	public abstract void startCollection(boolean forceStart);
	
}
