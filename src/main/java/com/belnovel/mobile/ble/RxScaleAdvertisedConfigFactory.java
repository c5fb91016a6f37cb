package com.belnovel.mobile.ble;

/**
 * The advertisement layouts of the scales that send their weight in manufacturer data (peripheral
 * ids 16 and 17).
 */
final class RxScaleAdvertisedConfigFactory {

    /** Bluetooth SIG company id reserved for devices without an assigned one. */
    private static final int NO_COMPANY_ID = 0xFFFF;

    private RxScaleAdvertisedConfigFactory() {
    }

    /**
     * Null for ids that advertise no weight.
     */
    static RxAdvertisedReadingController.ScaleConfig getScaleConfig(int peripheralID) {
        switch (peripheralID) {
            case 16:
                return new RxAdvertisedReadingController.ScaleConfig(NO_COMPANY_ID, 0x00, 0x00, 0x01, 0x02, 0x01);
            case 17:
                return new RxAdvertisedReadingController.ScaleConfig(NO_COMPANY_ID, 0xFF, 0x00, 0x01, 0x02, 0x01);
            default:
                return null;
        }
    }
}
