/*
 * Base for collectors: subclasses implement start and stop and report through onCompleted or
 * onFailed, which both clear the running flag and then forward to the optional ScanListener given
 * to setCallback.
 */
package com.lorvivel.sync;

public abstract class DataCollector implements ScanListener
{
	protected ScanListener callback = null;
	protected boolean running = false;

	public abstract boolean start();

	public abstract void stop();

	public final void setCallback(ScanListener callback)
	{
		this.callback = callback;
	}

	public final void clearCallback()
	{
		this.callback = null;
	}

	public boolean isRunning()
	{
		return running;
	}

	@Override
	public void onCompleted()
	{
		running = false;
		if (callback != null)
		{
			callback.onCompleted();
		}
	}

	@Override
	public void onFailed(int errorCode, String message)
	{
		running = false;
		if (callback != null)
		{
			callback.onFailed(errorCode, message);
		}
	}
}
