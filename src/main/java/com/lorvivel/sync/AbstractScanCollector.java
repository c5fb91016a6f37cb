/*
 * Base for scan collectors that keeps the context it was given and logs every completion as
 * verbose and every failure as an error with its code, each after the parent handling has run.
 */
package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.android.utils.Logger;

public abstract class AbstractScanCollector extends DataCollector {
	
	protected Context appContext;
	
	protected AbstractScanCollector(Context context){
		appContext = context;
	}
	
	@Override
	public final void onCompleted() {
		super.onCompleted();
		Logger.log(appContext, Logger.Level.VERBOSE, Logger.Category.DATA, Logger.Type.SCAN, "ScanCollector", "onDataCollected", "Scan completed successfully");
	}
	
	@Override
	public final void onFailed(int error, String message) {
		super.onFailed(error, message);
		Logger.log(appContext, Logger.Level.ERROR, Logger.Category.DATA, Logger.Type.SCAN, "ScanCollector", "onDataCollectionFailed", "code: " + error + " error: " + message);
	}
	
	/**
	 * Callers such as the scan providers store the returned flag as whether the scan began.
	 */
	public abstract boolean startCollection(boolean forceStart);
}
