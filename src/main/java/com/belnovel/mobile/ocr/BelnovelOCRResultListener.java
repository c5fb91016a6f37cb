package com.belnovel.mobile.ocr;

import android.graphics.Bitmap;

import com.belnovel.mobile.record.Record;

/**
 * Told of each value read from the camera, and of the reading once it is steady. Calls may come
 * from any thread.
 */
public interface BelnovelOCRResultListener {

    void didProcessResult(VitalSnapResult result);

    void didCompleteReading(Record record, Bitmap image, OCRPeripheral peripheral);
}
