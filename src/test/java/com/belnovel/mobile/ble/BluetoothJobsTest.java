package com.belnovel.mobile.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.belnovel.cloud.BelnovelCloudStandIn;
import com.belnovel.mobile.BelnovelMobile;
import com.belnovel.mobile.Peripheral;
import com.belnovel.mobile.record.Record;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BluetoothJobsTest {

    private final BluetoothPeripheral meter = new BluetoothPeripheral(1, "Meter", Peripheral.PeripheralType.GlucoseMeter,
            "1808", "Meter.*", "2A18", "1234", 10, 30);
    private Application app;
    private BelnovelCloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = new BelnovelCloudStandIn(0);
        app.getSharedPreferences("belnovel", Context.MODE_PRIVATE).edit().putString("api_url", cloud.baseUrl()).commit();
        BelnovelMobile.getInstance().initialize(app);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.call());
    }

    @Test
    public void pairingAndReadingStopAtTheLicenceRefusal() throws Exception {
        await(() -> cloud.licenceRequests() > 0);
        BluetoothPeripheralController controller = new BluetoothPeripheralController();
        try {
            controller.pairPeripheral(meter, null);
            fail("pairing ran without a licence");
        } catch (SecurityException expected) {
            assertTrue(expected.getMessage().contains("BLE"));
        }
        try {
            controller.readFromPeripheral(meter, null);
            fail("reading ran without a licence");
        } catch (SecurityException expected) {
            assertTrue(expected.getMessage().contains("BLE"));
        }
        assertFalse(controller.operationInProgress());
    }

    @Test
    public void passivePeripheralsStartAndStopTheBackgroundService() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ScanListener listener = new ScanListener();
        PassiveBluetoothManager manager = PassiveBluetoothManager.getInstance();
        manager.setBluetoothListener(listener);
        shadowOf(app).clearStartedServices();   // those the app's start asked for

        manager.setPassivePeripherals(Collections.singleton(meter));
        assertEquals(Collections.singleton(meter), manager.getPassivePeripherals());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothService.class.getName(), started.getComponent().getClassName());

        ServiceController<BluetoothService> service = Robolectric.buildService(BluetoothService.class, started)
                .create().startCommand(0, 1);
        await(() -> listener.scanning != null);
        assertEquals(Collections.singleton(meter), listener.scanning);

        manager.setPassivePeripherals(null);
        assertTrue(manager.getPassivePeripherals().isEmpty());
        assertEquals(BluetoothService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        await(() -> listener.stopped);
    }

    static class ScanListener implements PassiveBluetoothManager.BluetoothListener {
        volatile Set<BluetoothPeripheral> scanning;
        volatile boolean stopped;

        @Override
        public void onPeripheralDiscovered(BluetoothPeripheral bluetoothPeripheral) {
        }

        @Override
        public void onSuccess(BluetoothPeripheral bluetoothPeripheral, List<Record> records) {
        }

        @Override
        public void onFail(BluetoothPeripheral bluetoothPeripheral, BluetoothPeripheralController.BluetoothError error) {
        }

        @Override
        public void onBackgroundScanStart(Set<BluetoothPeripheral> peripherals) {
            scanning = peripherals;
        }

        @Override
        public void onBackgroundScanStop() {
            stopped = true;
        }
    }
}
