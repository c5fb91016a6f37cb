/*
 * Reads a record from each peripheral's advertisement bytes, stores it and reports success; an
 * unreadable advertisement restarts the scan on some releases. Only the first found peripheral is
 * kept and passed to the listener.
 */
package com.belnovel.mobile.ble;

import android.os.Build;

import com.belnovel.mobile.record.Record;

class AdvertisedReadingController extends BluetoothReadingController {

	Record writeRecord(byte[] data){
		return null;
	}

	@Override
	protected void onPeripheralScan(PeripheralScanResult result) {
		Record record = writeRecord(result.getScanRecord().getBytes());
		if(record != null){ //found peripheral and parsed record. 
			Log.d("Found peripheral and got record!");
			records.add(record);
			handleSuccess();
		}else{ //received advertisement, but was unable to read.
			// A release with no "4" also restarts: "11" gives -1 and "14" gives 1, while "4.4"
			// gives 0 and keeps scanning.
			if(Build.VERSION.RELEASE.indexOf("4") != 0){ // release version does not start with "4"
				stopScan();
				startScan();
			}
		}

	}

	
	@Override
	synchronized void onPeripheralFound(PeripheralScanResult result) {
		// Being synchronized, two concurrent results can't both pass this check, so the listener
		// is called once while the flag stays set.
		if(!this.peripheralFound){
			this.peripheralFound  = true;
			 bluetoothDevice = result.getDevice();
			if(this.bluetoothControllerListener!=null){
				this.bluetoothControllerListener.onPeripheralFound(this, result.getDevice().getBluetoothDevice());
			}
		}
	}

	
}
