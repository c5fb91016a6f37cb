package com.belnovel.mobile.ble;

/**
 * Base of the controllers that read records over a connection.
 */
abstract class RxBleReadingController extends RxBleController {

    @Override
    protected ControllerMode operation() {
        return ControllerMode.READ;
    }
}
