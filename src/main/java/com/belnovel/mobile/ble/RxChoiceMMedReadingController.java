package com.belnovel.mobile.ble;

/**
 * Base of the controllers that read one record per value of the peripheral's characteristic;
 * subclasses decode the value.
 */
abstract class RxChoiceMMedReadingController extends RxBleReadingController {
}
