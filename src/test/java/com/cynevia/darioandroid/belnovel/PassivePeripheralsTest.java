package com.cynevia.darioandroid.belnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belnovel.mobile.Peripheral;
import com.belnovel.mobile.ble.BluetoothPeripheral;
import com.belnovel.mobile.ble.BluetoothService;
import com.belnovel.mobile.ble.PassiveBluetoothManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Once the camera reading has opened a session of the BLE/OCR library, the app's start
 * (BelnovelControl.init) turns background reading of BLE peripherals off and stops its service.
 */
@RunWith(RobolectricTestRunner.class)
public class PassivePeripheralsTest {

    @Test
    public void theAppStartStopsBackgroundReadingOnceASessionExists() {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment entry = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(entry, "entry").commitNow();
        BelnovelControl.start(entry, 33);
        assertEquals(SelectPeripheralActivity.class.getName(),
                shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());

        shadowOf(app).clearStartedServices();
        PassiveBluetoothManager.getInstance().setPassivePeripherals(Collections.singleton(new BluetoothPeripheral(1, "Meter",
                Peripheral.PeripheralType.GlucoseMeter, "1808", "Meter.*", "2A18", "1234", 10, 30)));
        assertEquals(BluetoothService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        while (shadowOf(app).getNextStoppedService() != null) {
            // only what the next start does is looked at
        }

        BelnovelControl.init(app);

        assertTrue(PassiveBluetoothManager.getInstance().getPassivePeripherals().isEmpty());
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(BluetoothService.class.getName(), stopped.getComponent().getClassName());
    }
}
