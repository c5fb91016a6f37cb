/*
 * Data provider base that holds a scan collector for its subclasses to create and wire up.
 */
package com.lorvivel.sync;

public abstract class AbstractScanDataProvider extends AbstractDataProvider {
	
	protected AbstractScanCollector scanCollector;
	
	protected AbstractScanDataProvider(DataType type) {
		super(type);
	}
}
