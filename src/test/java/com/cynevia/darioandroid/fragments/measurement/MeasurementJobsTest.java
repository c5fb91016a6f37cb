package com.cynevia.darioandroid.fragments.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid._devmode.DevOptionsFragment;
import com.cynevia.darioandroid._devmode.graph.GraphSignalFragment;
import com.cynevia.darioandroid.darioService.DarioService;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventBatteryVoltage;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioEventType;
import com.cynevia.darioandroid.database.event.HypoContactArrayPerson;
import com.cynevia.darioandroid.database.event.HypoContactPerson;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.fragments.TechModeFragment;
import com.cynevia.darioandroid.fragments.entry.DataEntryTransitFragment;
import com.cynevia.darioandroid.fragments.help.support.SupportFragment;
import com.cynevia.darioandroid.glucometer.DataPacket;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/**
 * The measurement screen as the user meets it after a login. The meter on the audio jack is a
 * device: its decoded packets are handed to the meter driver's handler as the native decoder
 * hands them (message 0x2003), and everything after that runs through the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurementJobsTest {

    private static final int SERIAL = 0x01020304;

    private LoggedInUser user;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
    }

    @After
    public void tearDown() {
        DarioService service = (DarioService) user.dario.getServiceManager().getDarioService();
        user.stop();
        if (service != null) {
            service.onDestroy();
        }
    }

    private static int[] deviceData() {
        return new int[] {0x02, 1, 3, SERIAL & 0xFF, (SERIAL >> 8) & 0xFF, (SERIAL >> 16) & 0xFF, (SERIAL >> 24) & 0xFF};
    }

    private static long encodedSerial() {
        int[] data = deviceData();
        byte[] packet = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            packet[i] = (byte) data[i];
        }
        return new DataPacket(packet, packet.length).parseDeviceData().getEncodedGlucometerModelVersionSerial();
    }

    /** The user has measured before: activated, on a phone the backend supports. */
    private void activated() {
        user.dario.getAppComponent().getUserStateManager().getUserComponent().getUserActivationRepo().activateUser();
        LoggedInUser.idle();
    }

    /** Plugs the meter in and waits until the phone check has passed. */
    private Handler connect() throws Exception {
        Handler meter = user.meter();
        LoggedInUser.send(meter, 0x01);
        LoggedInUser.send(meter, deviceData());
        LoggedInUser.send(meter, deviceData());
        LoggedInUser.waitFor(() -> user.dario.getPreferences().isPhoneSupportedByDario());
        LoggedInUser.idle();
        return meter;
    }

    private String text(TabDarioActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void aMeterOfNoKnownRegionLeavesTheUserInactiveWithAnError() throws Exception {
        TabDarioActivity main = user.openMain();
        LoggedInUser.send(user.meter(), 0x01);
        LoggedInUser.send(user.meter(), deviceData());
        LoggedInUser.send(user.meter(), deviceData());

        String error = user.dario.mDarioResources.getString("MVMeterActivationError");
        LoggedInUser.waitFor(() -> error.equals(text(main, R.id.secondary_label)));
        assertFalse(user.dario.getAppComponent().getUserStateManager().isUserActive());
    }

    @Test
    public void anUnsupportedPhoneMeasuresOnlyAfterTheUserAcceptsAndTheAcceptanceIsAudited() throws Exception {
        user.servers.backend.assignMeterRange(String.valueOf(encodedSerial()), "US");
        user.servers.backend.addUnsupportedPhone(Build.BRAND, Build.MODEL);
        TabDarioActivity main = user.openMain();
        Handler meter = user.meter();
        LoggedInUser.send(meter, 0x01);
        LoggedInUser.send(meter, deviceData());
        LoggedInUser.send(meter, deviceData());

        LoggedInUser.waitFor(() -> dialog(main) != null && dialog(main).getView() != null);
        assertTrue(DBAdapter.getInstance().getEventsByType(DarioEventType.UNSUPPORTED_DEVICE).isEmpty());
        LoggedInUser.tap(dialog(main).getView().findViewById(R.id.button_ok));

        assertEquals(1, DBAdapter.getInstance().getEventsByType(DarioEventType.UNSUPPORTED_DEVICE).size());
        LoggedInUser.send(meter, 0x05);
        LoggedInUser.send(meter, 0x08);
        LoggedInUser.send(meter, 0x20, 90, 0);
        LoggedInUser.waitFor(() -> DataEntryTransitFragment.TAG.equals(TabDarioActivity.getCurrentFragmentTag()));
    }

    private static AlertDialogFragment dialog(TabDarioActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertDialogFragment) {
                return (AlertDialogFragment) f;
            }
        }
        return null;
    }

    @Test
    public void theMeterBatteryReadingIsLogged() throws Exception {
        activated();
        user.openMain();
        LoggedInUser.send(connect(), 0x12, 80);

        LoggedInUser.waitFor(() -> !DBAdapter.getInstance().getEventsByType(DarioEventType.BATTERY_VOLTAGE).isEmpty());
        DarioEventBatteryVoltage battery = (DarioEventBatteryVoltage)
                DBAdapter.getInstance().getEventsByType(DarioEventType.BATTERY_VOLTAGE).get(0);
        assertEquals(Integer.valueOf(80), battery.getBatteryData());
    }

    @Test
    public void aMeterErrorDuringAMeasurementOpensTroubleshooting() throws Exception {
        activated();
        user.openMain();
        Handler meter = connect();
        LoggedInUser.send(meter, 0x05);
        LoggedInUser.send(meter, 0x08);
        LoggedInUser.send(meter, 0x99);

        LoggedInUser.waitFor(() -> SupportFragment.TAG.equals(TabDarioActivity.getCurrentFragmentTag()));
    }

    @Test
    public void aControlSolutionResultIsShownAndReportedAndNotSaved() throws Exception {
        activated();
        TabDarioActivity main = user.openMain();
        main.onSlideMenuItemClick(MeasurementFragment.MEASUREMENT_FG_CONTROL_SOLUTION_TAG);
        LoggedInUser.idle();
        Handler meter = connect();
        LoggedInUser.send(meter, 0x05);
        LoggedInUser.send(meter, 0x08);
        LoggedInUser.send(meter, 0x20, 120, 0);

        LoggedInUser.waitFor(() -> text(main, R.id.lastmeasure_glucometer_result).contains("120"));
        assertTrue(DBAdapter.getInstance().getEventsByType(DarioEventType.GLUCOSE_MEASUREMENT).isEmpty());
        assertEquals(MeasurementFragment.TAG, TabDarioActivity.getCurrentFragmentTag());
        assertReported(120);
    }

    @Test
    public void anEmergencyModeReadingIsShownAndReported() throws Exception {
        // the main screen as the log-in page's "Measure without logging in" opens it
        ActivityController<TabDarioActivity> emergency = Robolectric.buildActivity(TabDarioActivity.class,
                new Intent(user.dario, TabDarioActivity.class).putExtra(MeasurementFragment.FLAG_IS_EMERGENCY_MODE, true)).setup();
        Handler meter = user.meter();
        LoggedInUser.send(meter, 0x01);
        LoggedInUser.send(meter, deviceData());
        LoggedInUser.send(meter, deviceData());
        LoggedInUser.send(meter, 0x05);
        LoggedInUser.send(meter, 0x08);
        LoggedInUser.send(meter, 0x20, 90, 0);

        LoggedInUser.waitFor(() -> text(emergency.get(), R.id.lastmeasure_glucometer_result).contains("90"));
        assertReported(90);
        emergency.pause().stop().destroy();
    }

    /** The reading (mg/dL) has reached the backend's emergency report, in mmol/L with the meter's serial. */
    private void assertReported(int mgdl) throws InterruptedException {
        LoggedInUser.waitFor(() -> !user.servers.backend.emergencyReports().isEmpty());
        java.util.Map<String, String> report = user.servers.backend.emergencyReports().get(0);
        assertEquals(mgdl / 18f, Float.parseFloat(report.get("result")), 0.001f);
        assertEquals(String.valueOf(encodedSerial()), report.get("meter_serial"));
    }

    /** The user's glucose goals (mmol/L), as the settings screens store them. */
    private static void goals() {
        DarioEventFactory.setStaticDataChangeEvent("flga", "3.9", null, null);
        DarioEventFactory.setStaticDataChangeEvent("fuga", "10", null, null);
        for (String range : new String[] {"aftr", "aprr", "apor", "abtr", "agtr"}) {
            DarioEventFactory.setStaticDataChangeEvent(range, "[4.4,10]", null, null);
        }
    }

    /** A hypo reading from the meter, saved from the entry screen it opens. */
    private void saveAHypoReading() throws Exception {
        shadowOf(user.dario.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        goals();
        // a hypo contact, as the real-time alerts settings store it
        DarioEventFactory.setStaticDataChangeEvent("ahcp", new Gson().toJson(new HypoContactArrayPerson(
                Collections.singletonList(new HypoContactPerson("Ann", "5550123")))), null, null);
        activated();
        TabDarioActivity main = user.openMain();
        Handler meter = connect();
        LoggedInUser.send(meter, 0x05);
        LoggedInUser.send(meter, 0x08);
        LoggedInUser.send(meter, 0x20, 45, 0);
        LoggedInUser.waitFor(() -> DataEntryTransitFragment.TAG.equals(TabDarioActivity.getCurrentFragmentTag()));
        LoggedInUser.tap(main.findViewById(R.id.done_button));
    }

    @Test
    public void aHypoReadingOpensTheSmsAppForTheHypoContacts() throws Exception {
        saveAHypoReading();

        // no SMS app is installed here, so the user is offered a chooser
        Intent chooser = shadowOf(user.dario).getNextStartedActivity();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(user.dario).getNextStartedActivity();
        }
        Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("5550123", sms.getStringExtra("address"));
        assertTrue(sms.getStringExtra("sms_body").contains("45"));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void aHypoReadingIsTextedSilentlyWhenAutoSendIsOn() throws Exception {
        DarioEventFactory.setStaticDataChangeEvent("iasm", "1", null, null);
        saveAHypoReading();

        LoggedInUser.waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        assertEquals("5550123", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void devScreensStayOutOfTheBuildsMenuAndTechModeAddsItsScreen() throws Exception {
        // the technician flag that the backend sets on the account
        DarioEventFactory.setStaticDataChangeEvent("aumd", "{\"flags\":{\"TechnicianMode\":1}}", null, null);
        TabDarioActivity main = user.openMain();

        assertNull(main.getSupportFragmentManager().findFragmentByTag(DevOptionsFragment.TAG));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(GraphSignalFragment.TAG));
        main.onSlideMenuItemClick(TechModeFragment.TAG);
        LoggedInUser.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(TechModeFragment.TAG).isVisible());
    }
}
