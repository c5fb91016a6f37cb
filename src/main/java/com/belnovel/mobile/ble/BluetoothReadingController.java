package com.belnovel.mobile.ble;

/**
 * Base of the controllers that read records from scan results through the scan of
 * BluetoothController, without connecting.
 */
abstract class BluetoothReadingController extends BluetoothController {

    @Override
    protected ControllerMode operation() {
        return ControllerMode.READ;
    }
}
