package com.cynevia.darioandroid.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.communication.IResultHandler;
import com.cynevia.darioandroid.communication.RegionApiResponse;
import com.cynevia.darioandroid.communication.RegionApiService;
import com.cynevia.darioandroid.communication.exception.LoginFailedException;
import com.cynevia.darioandroid.communication.exception.RegistratioFailedException;
import com.cynevia.darioandroid.crypto.Crypto;
import com.cynevia.darioandroid.darioService.DarioService;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.schedulers.ImmediateSchedulerProvider;
import com.cynevia.darioandroid.response.data.RegistrationResponse;
import com.cynevia.darioandroid.rest.RestApiUser;
import com.cynevia.darioandroid.rest.model.ClinicInvitationStatusModel;
import com.cynevia.darioandroid.rest.model.ClinicsInvitationResponseModel;
import com.cynevia.darioandroid.rest.model.StripsUsageResponseModel;
import com.cynevia.darioandroid.rest.model.checkUp.CheckUpCallScheduleConfirmModel;
import com.cynevia.darioandroid.rest.model.checkUp.CheckUpExpertGetModel;
import com.cynevia.darioandroid.rest.model.checkUp.CheckUpExpertModel;
import com.cynevia.servers.StandInServers;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.TimeZone;

/**
 * The jobs that go to the app's backend (registration, login, event-log sync, the meter's region
 * and the strips counter), through the app's own clients, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "Secret123";

    private StandInServers servers;
    private Dario dario;
    private DarioHttpApi http;

    @Before
    public void setUp() throws Exception {
        servers = StandInServers.start(0);
        servers.pointAppHere();
        dario = Dario.getInstance();
        http = new DarioHttpApi(dario);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private String hash(String password) {
        return Crypto.generateUserHash(EMAIL, password, dario.getPreferences());
    }

    private RegistrationResponse register() throws InterruptedException {
        Object registered = LoggedInUser.await(h -> http.registration(h, EMAIL, PASSWORD, "Ann", "Lee", "5550100", "US", "en"));
        assertTrue(String.valueOf(registered), registered instanceof RegistrationResponse);
        return (RegistrationResponse) registered;
    }

    @Test
    public void registrationGivesTheSecretAndRefusesATakenEmail() throws Exception {
        RegistrationResponse registration = register();

        assertNotNull(registration.secret);
        assertNotNull(registration.offline_session_id);
        assertTrue(LoggedInUser.await(h -> http.registration(h, EMAIL, "Other456", "Bo", "Ray", "5550111", "US", "en"))
                instanceof RegistratioFailedException);
    }

    @Test
    public void loginKeepsTheIssuedTokenAndRefusesAWrongPassword() throws Exception {
        register();

        Object token = LoggedInUser.await(h -> http.getAccessTokenForAppServices(h, EMAIL, hash(PASSWORD)));

        assertEquals(dario.getAccessToken(), token);
        assertTrue(LoggedInUser.await(h -> http.getAccessTokenForAppServices(h, EMAIL, hash("Wrong789"))) instanceof LoginFailedException);
    }

    @Test
    public void syncPushesANewReadingAndCommitsItsSession() throws Exception {
        RegistrationResponse registration = register();
        LoggedInUser.await(h -> http.getAccessTokenForAppServices(h, EMAIL, hash(PASSWORD)));
        dario.setUserCredentials(EMAIL, hash(PASSWORD), "test");
        // the main screen binds the meter service, which the checks after a sync ask for
        DarioService meter = Robolectric.setupService(DarioService.class);
        shadowOf(dario).setComponentNameAndServiceForBindService(
                new ComponentName(dario, DarioService.class), meter.onBind(new Intent(dario, DarioService.class)));
        dario.getServiceManager().start(dario);
        shadowOf(Looper.getMainLooper()).idle();
        dario.getEventLogSynchronizer().initialPull(registration);
        DBAdapter.getInstance(dario).addEvent(DarioEventFactory.getNewGlucouseMeasurementEvent(
                123f, MealReference.NONE, null, null, null, System.currentTimeMillis()));

        dario.getEventLogSynchronizer().synchronize();

        HttpURLConnection pull = http.getEventLogUrlConnection("POST", "/log/pull");
        http.writeToPostRequest(pull, "{\"eventType\":[\"glucoseMeasurementEvent\"]}");
        JsonArray sessions = new JsonParser().parse(new InputStreamReader(pull.getInputStream(), "UTF-8")).getAsJsonArray();
        assertEquals(1, sessions.size());
        JsonObject session = sessions.get(0).getAsJsonObject();
        assertEquals(Long.parseLong(registration.offline_session_id), session.get("osid").getAsLong());
        assertEquals(123f, session.getAsJsonArray("events").get(0).getAsJsonObject().get("glucoseValue").getAsFloat(), 0);
        // saved with no metadata, the reading is sent with the phone's time zone
        JsonObject metadata = session.getAsJsonArray("events").get(0).getAsJsonObject().getAsJsonObject("metadata");
        assertNotNull(metadata);
        assertEquals(TimeZone.getDefault().getID(), metadata.getAsJsonObject("data").getAsJsonObject("extra").get("timezone").getAsString());
    }

    @Test
    public void theMeterSerialGivesItsRegionAndAnUnknownMeterAnError() {
        servers.backend.assignMeterRange("77", "GB");
        RegionApiService regions = new RegionApiService(new ImmediateSchedulerProvider(), dario);

        assertEquals("GB", regions.getCountryOfMeter("7712345").toBlocking().value().getResult());
        RegionApiResponse unknown = regions.getCountryOfMeter("9912345").toBlocking().value();
        assertEquals(Integer.valueOf(404), unknown.getStatus());
    }

    @Test
    public void theStripsCounterShowsTheLastShipment() throws Exception {
        register();
        LoggedInUser.await(h -> http.getAccessTokenForAppServices(h, EMAIL, hash(PASSWORD)));
        servers.backend.recordShipment(EMAIL, 50, System.currentTimeMillis() / 1000 - 3600);
        final Object[] box = new Object[1];

        RestApiUser.getStripsUsage(null, result -> box[0] = result);

        StripsUsageResponseModel usage = awaitRest(box);
        assertNotNull(usage);
        assertEquals(Integer.valueOf(50), usage.data.stripsShipped);
        assertTrue(usage.data.isValid());
    }

    /** Waits until the main-looper callback of a RestApiUser call has filled the box. */
    private static <T> T awaitRest(Object[] box) throws InterruptedException {
        for (int i = 0; i < 1000 && box[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        @SuppressWarnings("unchecked")
        T result = (T) box[0];
        return result;
    }

    @Test
    public void aChangedPasswordIsTheOneThatLogsIn() throws Exception {
        register();
        LoggedInUser.await(h -> http.getAccessTokenForAppServices(h, EMAIL, hash(PASSWORD)));
        dario.setUserCredentials(EMAIL, hash(PASSWORD), "test");
        final Object[] outcome = new Object[1];

        http.changePassword(PASSWORD, "Newer456", "Newer456", null, new IResultHandler() {
            @Override
            public void handleSuccess() {
                outcome[0] = "changed";
            }

            @Override
            public void handleError(Throwable t) {
                outcome[0] = t;
            }
        });

        assertEquals("changed", awaitRest(outcome));
        assertTrue(LoggedInUser.await(h -> http.getAccessTokenForAppServices(h, EMAIL, hash(PASSWORD))) instanceof LoginFailedException);
        assertTrue(LoggedInUser.await(h -> http.getAccessTokenForAppServices(h, EMAIL, hash("Newer456"))) instanceof String);
    }

    @Test
    public void aCheckUpCallSlotCanBeBookedOnlyOnce() throws Exception {
        register();
        LoggedInUser.await(h -> http.getAccessTokenForAppServices(h, EMAIL, hash(PASSWORD)));
        servers.backend.addExpert("7", "Expert", "+1-800-555-0102", "UTC", 0, 24);
        final Object[] schedule = new Object[1];
        RestApiUser.checkupCallGetExpertSchedule(null, result -> schedule[0] = result);
        CheckUpExpertModel expert = this.<CheckUpExpertGetModel>awaitRest(schedule).getData();
        List<Integer> slot = expert.getWorkingHours().get(0).getHours().get(0);
        CheckUpCallScheduleConfirmModel booking = new CheckUpCallScheduleConfirmModel();
        booking.setExpertId(expert.getExpertId());
        booking.setStartTime(slot.get(0));
        booking.setEndTime(slot.get(1));
        booking.setCallbackNumber("5550100");

        final Object[] first = new Object[1];
        RestApiUser.checkupCallScheduleConfirm(booking, result -> first[0] = result == null ? "refused" : "booked");
        final Object[] second = new Object[1];
        assertEquals("booked", awaitRest(first));
        RestApiUser.checkupCallScheduleConfirm(booking, result -> second[0] = result == null ? "refused" : "booked");

        assertEquals("refused", awaitRest(second));
    }

    @Test
    public void aClinicInvitationIsListedAndGranted() throws Exception {
        register();
        LoggedInUser.await(h -> http.getAccessTokenForAppServices(h, EMAIL, hash(PASSWORD)));
        String id = servers.backend.inviteFromClinic(EMAIL, 12, "Main Street Clinic");
        final Object[] granted = new Object[1];

        RestApiUser.putInvitationStatus(id, new ClinicInvitationStatusModel("granted"), result -> granted[0] = result);

        ClinicsInvitationResponseModel invitations = awaitRest(granted);
        assertEquals(1, invitations.data.size());
        assertEquals("Main Street Clinic", invitations.data.get(0).clinicName);
        assertEquals("granted", invitations.data.get(0).status);
    }
}
