/*
 * Runs a Bluetooth scan through the shared BluetoothScanner and turns its outcome into collector
 * callbacks: a finished scan reports completion, while a scan that cannot start or is stopped
 * reports failure with a code and message.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.support.annotation.RequiresApi;

@RequiresApi(api = 18)
public final class BluetoothCollector extends AbstractScanCollector
{

	public BluetoothCollector(Context context)
	{
		super(context);
	}

	@Override
	public final boolean start()
	{
		return startCollection(false);
	}

	@Override
	public final boolean startCollection(boolean isWakeful)
	{
		// The flag is set before the scan is attempted, so it already reads true by the time the
		// scan callback or the failure path runs.
		running = true;

		BluetoothScanner bluetoothScanner = BluetoothScanner.getInstance();
		boolean bluetoothStarted = bluetoothScanner.startScan(appContext, isWakeful, new ScanCallback()
		{
			@Override
			public final void onScanFinished()
			{
				onCompleted();
			}
		});

		if (!bluetoothStarted)
		{
			onFailed(2097153, "Unable to start Buetooth scan");
		}

		return bluetoothStarted;
	}

	@Override
	public final void stop()
	{
		BluetoothScanner.getInstance().stopScan(appContext);

		// A deliberate stop is reported through onFailed with its own code, so listeners see a
		// cancel as a failure.
		onFailed(2097154, "Bluetooth scan stopped/canceled");
	}

}
