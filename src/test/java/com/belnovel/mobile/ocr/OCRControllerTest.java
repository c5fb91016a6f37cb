package com.belnovel.mobile.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.belnovel.mobile.record.Diabetes;
import com.belnovel.mobile.record.Record;
import com.belnovel.mobile.record.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OCRControllerTest {

    private final List<String> results = new ArrayList<>();
    private Record record;
    private OCRPeripheral readFrom;

    @After
    public void pointAway() {
        OCREngine.pointAt(null);
    }

    @Test
    public void aSteadyDisplayValueBecomesAGlucoseRecord() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(42);
        activity.setContentView(container);
        OCRPeripheral meter = OCRPeripheral.getSupportedPeripherals().get(0);
        BelnovelOCRController controller = BelnovelOCRController.initWithOCRPeripheral(meter, Unit.Glucose.MMOLL);
        controller.injectOCRFragment(activity.getFragmentManager().beginTransaction(), 42).commitAllowingStateLoss();
        controller.setListener(new BelnovelOCRResultListener() {
            @Override
            public void didProcessResult(VitalSnapResult result) {
                results.add(result.toString());
            }

            @Override
            public void didCompleteReading(Record completed, Bitmap image, OCRPeripheral peripheral) {
                record = completed;
                readFrom = peripheral;
            }
        });

        OCREngine.pointAt("Lo");
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, results.size());

        OCREngine.pointAt("6.2");
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(BelnovelOCRController.STEADY_FRAMES, results.size());
        assertEquals("6.2#mmol/L", results.get(0));
        assertNotNull(record);
        assertEquals(new BigDecimal("6.2"), ((Diabetes) record).getBloodGlucose());
        assertEquals(meter, readFrom);
    }
}
