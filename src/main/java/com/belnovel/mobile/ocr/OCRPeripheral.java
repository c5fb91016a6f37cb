package com.belnovel.mobile.ocr;

import com.belnovel.mobile.Peripheral;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A device whose display can be read with the camera.
 */
public class OCRPeripheral extends Peripheral {

    private static final List<OCRPeripheral> SUPPORTED = Collections.unmodifiableList(Arrays.asList(
            new OCRPeripheral(3, "OneTouch UltraMini", PeripheralType.GlucoseMeter),
            new OCRPeripheral(4, "TRUEresult", PeripheralType.GlucoseMeter),
            new OCRPeripheral(17, "Wrist Blood Pressure Monitor", PeripheralType.BloodPressure),
            new OCRPeripheral(18, "Upper Arm Blood Pressure Monitor", PeripheralType.BloodPressure),
            new OCRPeripheral(19, "Fingertip Pulse Oximeter", PeripheralType.PulseOximeter)));

    public OCRPeripheral(int peripheralID, String name, PeripheralType type) {
        super(peripheralID, name, type);
    }

    public static List<OCRPeripheral> getSupportedPeripherals() {
        return SUPPORTED;
    }
}
