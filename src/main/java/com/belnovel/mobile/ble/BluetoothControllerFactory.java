package com.belnovel.mobile.ble;

import com.belnovel.mobile.Peripheral.PeripheralType;

/**
 * Builds the controller for a peripheral. Peripherals with a protocol of their own are known by
 * their ids; the others by their type, read through the standard Bluetooth SIG profiles.
 */
final class BluetoothControllerFactory {

    static final int ADVERTISING_SCALE = 16;
    static final int ADVERTISING_SCALE_2 = 17;
    static final int ACCU_CHEK = 20;
    static final int ROCHE_INSTANT = 21;
    static final int WELCH_ALLYN_BP = 22;
    static final int CHOICEMMED_SCALE = 23;
    static final int CHOICEMMED_SPO2 = 24;

    private BluetoothControllerFactory() {
    }

    /**
     * Peripherals that take time and battery subscriptions before measuring pair through the same
     * subscriptions; all others by bonding and discovering services.
     */
    static BluetoothController makeScanningController(BluetoothPeripheral peripheral) {
        if (peripheral.getType() == PeripheralType.BloodPressure && peripheral.getPeripheralID() != WELCH_ALLYN_BP
                || peripheral.getType() == PeripheralType.WeightScale && peripheral.getPeripheralID() != CHOICEMMED_SCALE) {
            return new RxBleOmronScanningController();
        }
        return new RxBleScanningController();
    }

    static BluetoothController makeReadingController(BluetoothPeripheral peripheral) {
        switch (peripheral.getPeripheralID()) {
            case ADVERTISING_SCALE:
            case ADVERTISING_SCALE_2:
                return new AdvertisedReadingController();
            case ACCU_CHEK:
                return new RocheRxAccuChekReadingController();
            case ROCHE_INSTANT:
                return new RxBleRocheInstantReadingController();
            case WELCH_ALLYN_BP:
                return new RxBleWelchAllynBPReadingController();
            case CHOICEMMED_SCALE:
                return new ChoiceMMedScaleReadingController();
            case CHOICEMMED_SPO2:
                return new ChoiceMmedSPO2ReadingController();
            default:
                break;
        }
        switch (peripheral.getType()) {
            case BloodPressure:
                return new RxBleOmron9200TReadingController();
            case WeightScale:
                return new RxBleOmron290TReadingController();
            case PulseOximeter:
                return new ChoiceMmedSPO2ReadingController();
            default:
                return new RxBleGlucoseReadingController();
        }
    }
}
