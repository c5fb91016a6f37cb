package com.belnovel.mobile.ocr;

import android.app.FragmentTransaction;
import android.graphics.Bitmap;

import com.belnovel.mobile.record.Diabetes;
import com.belnovel.mobile.record.Unit;

import java.math.BigDecimal;

/**
 * Reads a peripheral's display through the camera. The fragment it injects shows the camera's
 * frames; each value read is passed on as a result, and the first value read in
 * {@link #STEADY_FRAMES} frames in a row completes the reading.
 */
public class BelnovelOCRController {

    static final int STEADY_FRAMES = 2;

    private final OCRPeripheral peripheral;
    private final Unit.Glucose unit;
    private BelnovelOCRResultListener listener;
    private BigDecimal lastValue;
    private int steadyCount;
    private boolean complete;

    private BelnovelOCRController(OCRPeripheral peripheral, Unit.Glucose unit) {
        this.peripheral = peripheral;
        this.unit = unit;
    }

    public static BelnovelOCRController initWithOCRPeripheral(OCRPeripheral peripheral, Unit.Glucose unit) {
        return new BelnovelOCRController(peripheral, unit);
    }

    public FragmentTransaction injectOCRFragment(FragmentTransaction transaction, int containerViewId) {
        OCRFragment fragment = new OCRFragment();
        fragment.setController(this);
        return transaction.replace(containerViewId, fragment);
    }

    public void setListener(BelnovelOCRResultListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the text the engine read from a frame; text that is not a number is ignored.
     *
     * @return whether the reading is complete, so no more frames are needed
     */
    synchronized boolean onFrameRead(Bitmap frame, String text) {
        if (complete || text == null || !text.trim().matches("\\d+(\\.\\d+)?")) {
            return complete;
        }
        BigDecimal value = new BigDecimal(text.trim());
        BelnovelOCRResultListener current = listener;
        if (current != null) {
            current.didProcessResult(new VitalSnapResult(value, unit == Unit.Glucose.MGDL ? "mg/dL" : "mmol/L"));
        }
        steadyCount = value.equals(lastValue) ? steadyCount + 1 : 1;
        lastValue = value;
        if (steadyCount >= STEADY_FRAMES) {
            complete = true;
            Diabetes record = new Diabetes(peripheral);
            record.setBloodGlucose(value, unit);
            if (current != null) {
                current.didCompleteReading(record, frame, peripheral);
            }
        }
        return complete;
    }
}
