package com.cynevia.darioandroid.darioService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.glucometer.DataPacket;
import com.cynevia.darioandroid.glucometer.Glucometer;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotification;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationDeviceInfo;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationResult;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationShutDown;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The meter service as the main screen binds it. The meter itself is a device on the audio jack:
 * these tests stand at the boundary where the native decoder (DataInput) hands each decoded
 * packet to the meter driver's handler (message 0x2003), and follow the packets through the
 * driver's state machine, the serial check and the service to the app's notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterLinkTest {

    private static final int SERIAL = 0x01020304;

    private LoggedInUser user;
    private DarioService service;
    private Handler meter;
    private final List<DarioGMNotification> received = new ArrayList<>();
    private DarioNotificationObserver<DarioGMNotification> observer;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
        observer = new DarioNotificationObserver<DarioGMNotification>(this, DarioGMNotification.class) {
            @Override
            public void onNotify(DarioGMNotification notification) {
                received.add(notification);
            }
        };
        Dario.getNotificationManager().registerObserver(observer);
        DarioServiceManager manager = user.dario.getServiceManager();
        manager.start(user.dario);
        LoggedInUser.idle();
        service = (DarioService) manager.getDarioService();
        meter = driverHandler(service);
    }

    @After
    public void tearDown() {
        Dario.getNotificationManager().removeAllObserversForOwner(this);
        user.dario.getServiceManager().stop(user.dario);
        service.onDestroy();
        user.stop();
    }

    private static Handler driverHandler(DarioService service) throws Exception {
        Field field = DarioService.class.getDeclaredField("glucoInst");
        field.setAccessible(true);
        Glucometer glucometer = (Glucometer) field.get(service);
        LoggedInUser.waitFor(() -> glucometer.getHandler() != null);
        return glucometer.getHandler();
    }

    /** A packet as the decoder delivers it: command byte, then payload. */
    private void fromMeter(int... bytes) throws InterruptedException {
        byte[] packet = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            packet[i] = (byte) bytes[i];
        }
        meter.sendMessage(Message.obtain(null, 0x2003, 0, 0, new DataPacket(packet, packet.length)));
        Thread.sleep(50);
        LoggedInUser.idle();
    }

    private void deviceData(int serial) throws InterruptedException {
        fromMeter(0x02, 1, 3, serial & 0xFF, (serial >> 8) & 0xFF, (serial >> 16) & 0xFF, (serial >> 24) & 0xFF);
    }

    private <T extends DarioGMNotification> T last(Class<T> type) throws InterruptedException {
        LoggedInUser.waitFor(() -> received.stream().anyMatch(type::isInstance));
        T found = null;
        for (DarioGMNotification n : received) {
            if (type.isInstance(n)) {
                found = type.cast(n);
            }
        }
        return found;
    }

    @Test
    public void aStripReadingReachesTheAppAsAResultOfTheConnectedMeter() throws Exception {
        fromMeter(0x01);
        deviceData(SERIAL);
        deviceData(SERIAL);
        fromMeter(0x05);
        fromMeter(0x08);
        fromMeter(0x20, 123, 0);

        DarioGMNotificationResult result = last(DarioGMNotificationResult.class);
        assertEquals(123, result.getDevice().getMeasure().getResult());
        assertSame(result, service.getLastNotification());
        assertEquals(SERIAL, service.getCurrentConnectedDevice().getSerial());
    }

    @Test
    public void strictModeRefusesAnInactiveUsersMeterWhoseSerialKeepsChanging() throws Exception {
        fromMeter(0x01);
        deviceData(SERIAL);
        assertTrue(received.stream().noneMatch(n -> n instanceof DarioGMNotificationDeviceInfo));
        deviceData(SERIAL + 1);
        deviceData(SERIAL + 2);

        assertEquals(161, last(DarioGMNotificationShutDown.class).getDevice().getStateCode());
        assertNull(service.getCurrentConnectedDevice());
    }

    @Test
    public void anActiveUsersMeterIsTakenAtTheFirstReading() throws Exception {
        user.dario.getAppComponent().getUserStateManager().getUserComponent().getUserActivationRepo().activateUser();
        LoggedInUser.idle();
        fromMeter(0x01);
        deviceData(SERIAL);

        assertEquals(SERIAL, last(DarioGMNotificationDeviceInfo.class).getDevice().getSerial());
    }

    @Test
    public void theAudioSourceComesFromTheRemoteSystemConfiguration() throws Exception {
        DatabaseReference setting = FirebaseDatabase.getInstance().getReference("system_configuration")
                .child("device_settings").child(Build.DEVICE);
        setting.child("audio_source").setValue("VOICE_RECOGNITION");
        LoggedInUser.idle();
        try {
            DarioService another = Robolectric.setupService(DarioService.class);
            LoggedInUser.idle();
            another.onDestroy();

            assertEquals("VOICE_RECOGNITION", user.dario.getAppComponent().getAudioParametersProvider().getAudioSourceName());
        } finally {
            setting.removeValue();
        }
    }
}
