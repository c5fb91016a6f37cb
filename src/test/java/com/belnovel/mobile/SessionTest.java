package com.belnovel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.belnovel.cloud.BelnovelCloudStandIn;
import com.belnovel.mobile.record.Diabetes;
import com.belnovel.mobile.record.Record;
import com.belnovel.mobile.record.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final List<Record> submitted = new CopyOnWriteArrayList<>();
    private final List<Record> failed = new CopyOnWriteArrayList<>();

    @Test
    public void recordsReachTheCloudAndFailuresAreReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BelnovelCloudStandIn cloud = new BelnovelCloudStandIn(0);
        app.getSharedPreferences("belnovel", Context.MODE_PRIVATE).edit().putString("api_url", cloud.baseUrl()).commit();
        BelnovelMobile.getInstance().initialize(app);
        Session.getInstance().startSessionWithUser(new User("token", "org-1", "user-1"));
        Session.getInstance().setSessionListener(new SessionListener() {
            @Override
            public void didSubmitRecord(Record record) {
                submitted.add(record);
            }

            @Override
            public void didFailToSubmitRecord(Record record, Error error) {
                failed.add(record);
            }
        });
        Peripheral meter = new Peripheral(3, "Meter", Peripheral.PeripheralType.GlucoseMeter);

        Diabetes reading = new Diabetes(meter);
        reading.setBloodGlucose(new BigDecimal("112"), Unit.Glucose.MGDL);
        Session.getInstance().submitRecords(Collections.<Record>singletonList(reading));
        awaitCount(submitted, 1);
        assertEquals("1", reading.getRecordID());
        String stored = cloud.records().get(0);
        assertTrue(stored, stored.contains("\"bloodGlucose\":112") && stored.contains("\"userID\":\"user-1\"")
                && stored.contains("\"peripheralID\":3"));

        cloud.stop();
        Diabetes unsent = new Diabetes(meter);
        unsent.setBloodGlucose(new BigDecimal("90"), Unit.Glucose.MGDL);
        Session.getInstance().submitRecords(Collections.<Record>singletonList(unsent));
        awaitCount(failed, 1);
        assertEquals(unsent, failed.get(0));
        assertNull(unsent.getRecordID());
        assertEquals(1, submitted.size());
    }

    private static void awaitCount(List<Record> list, int count) throws InterruptedException {
        for (int i = 0; i < 500 && list.size() < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(count, list.size());
    }
}
