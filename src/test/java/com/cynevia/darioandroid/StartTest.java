package com.cynevia.darioandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cynevia.darioandroid.crypto.Crypto;
import com.cynevia.darioandroid.darioService.DarioService;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventType;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.fragments.entry.DataEntryTransitFragment;
import com.cynevia.darioandroid.fragments.logbook.LogbookFragment;
import com.cynevia.darioandroid.fragments.measurement.MeasurementFragment;
import com.cynevia.darioandroid.fragments.registration.LoginActivity;
import com.cynevia.darioandroid.fragments.registration.getstarted.GetStartedFragment;
import com.cynevia.darioandroid.glucometer.DataPacket;
import com.cynevia.darioandroid.glucometer.Glucometer;
import com.cynevia.darioandroid.slidingpane.menu.PanelMenuItem;
import com.cynevia.darioandroid.welcome.WelcomeActivity;
import com.cynevia.servers.StandInServers;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The app's start as a user meets it: Dario, the manifest's launcher, the log-in screen and, with
 * an account registered at the backend stand-in, the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    public static final String EMAIL = "ann@example.com";
    public static final String PASSWORD = "Secret123";

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        closeDatabase();
        servers = StandInServers.start(0);
        servers.pointAppHere();
        registerAccount(servers, EMAIL, PASSWORD);
    }

    @After
    public void tearDown() {
        servers.stop();
        closeDatabase();
    }

    /**
     * Closes the signed-in user's database as the end of the process would: its adapter is a
     * static, which outlives each test's application.
     */
    public static void closeDatabase() {
        DBAdapter db = DBAdapter.getInstance(Dario.getInstance());
        if (db != null) db.closeAllDBOs();
    }

    @Test
    public void theLauncherLeadsThroughTheLogInToTheMeasurementScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_slide_view).getVisibility());

        // the splash plays before the buttons show
        View logIn = welcome.findViewById(R.id.welcome_get_started_login_button);
        for (int i = 0; i < 30 && !logIn.isShown(); i++) {
            frames(welcome);
            Thread.sleep(200);
        }
        LoggedInUser.tap(logIn);
        LoginActivity login = (LoginActivity) open(nextStarted(LoginActivity.class, 0));
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag(GetStartedFragment.TAG));
        logIn(login, EMAIL, PASSWORD);

        Activity main = open(nextStarted(TabDarioActivity.class, 20));
        // the dialog that asks for Play services, which are not here, closed by the back key
        LoggedInUser.back();
        assertEquals(MeasurementFragment.TAG, TabDarioActivity.getCurrentFragmentTag());
        assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(MeasurementFragment.TAG).isVisible());
        assertEquals(EMAIL, Dario.getInstance().getUserEmail());
        // the greeting and the statistics as the user sees them
        assertReads(Dario.getRes().getString("MCHeyLabel") + " ann", main.findViewById(R.id.hey_text));
        View statistics = main.findViewById(R.id.measurment_statistics);
        assertTrue(statistics.isShown());
        assertReads(Dario.getRes().getString("DashboardStatisticsHypers"), statistics.findViewById(R.id.hyper_info));
        assertReads(Dario.getRes().getString("DashboardStatisticsHypos"), statistics.findViewById(R.id.hypos_info));
        assertReads(Dario.getRes().getString("MCAvgBGLabel"), statistics.findViewById(R.id.measurement_info));

        // the menu opens the other screens
        LoggedInUser.tap(main.findViewById(R.id.menu_button));
        frames(main);
        assertTrue(((TabDarioActivity) main).getBaseLayout().isLeftPaneOpen());
        ListView menu = (ListView) main.findViewById(R.id.left_drawer_list);
        LoggedInUser.tap(menu.getChildAt(1));
        frames(main);
        View logbook = withTag(menu.getChildAt(1), LogbookFragment.TAG);
        LoggedInUser.tap(logbook);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LogbookFragment.TAG, TabDarioActivity.getCurrentFragmentTag());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so that a wrapped reading shows
    public void aNewAccountsMeterIsActivatedAtItsFirstConnectionAndItsReadingsAreSaved() throws Exception {
        int[] deviceData = {0x02, 1, 3, 0x04, 0x03, 0x02, 0x01};
        byte[] packet = new byte[deviceData.length];
        for (int i = 0; i < packet.length; i++) packet[i] = (byte) deviceData[i];
        long serial = new DataPacket(packet, packet.length).parseDeviceData().getEncodedGlucometerModelVersionSerial();
        servers.backend.assignMeterRange(String.valueOf(serial), "US");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(LoginActivity.GET_STARTED_REGISTRATION_STATE_KEY, false)).setup().get();
        logIn(login, EMAIL, PASSWORD);
        Intent started = nextStarted(TabDarioActivity.class, 20);
        // the meter service, as the device runs it for the main screen that binds it
        Dario dario = Dario.getInstance();
        DarioService service = Robolectric.setupService(DarioService.class);
        shadowOf(dario).setComponentNameAndServiceForBindService(
                new ComponentName(dario, DarioService.class), service.onBind(new Intent(dario, DarioService.class)));
        try {
            TabDarioActivity main = (TabDarioActivity) open(started);
            LoggedInUser.back();
            Field driver = DarioService.class.getDeclaredField("glucoInst");
            driver.setAccessible(true);
            Glucometer glucometer = (Glucometer) driver.get(dario.getServiceManager().getDarioService());
            LoggedInUser.waitFor(() -> glucometer.getHandler() != null);
            Handler meter = glucometer.getHandler();

            // the meter plugged in for the first time: the backend knows its region, the account is activated
            LoggedInUser.send(meter, 0x01);
            LoggedInUser.send(meter, deviceData);
            LoggedInUser.send(meter, deviceData);
            LoggedInUser.waitFor(() -> dario.getAppComponent().getUserStateManager().isUserActive());
            // no strip, a new strip, a drop of blood, the reading, saved from the entry screen it opens; twice
            TextView reading = main.findViewById(R.id.lastmeasure_glucometer_result);
            for (int mgdl : new int[] {91, 215}) {
                LoggedInUser.send(meter, 0x04);
                LoggedInUser.send(meter, 0x05);
                // the strip's instruction takes the place of the last reading
                assertTrue(main.findViewById(R.id.connect_invite_label).isShown());
                assertFalse(reading.isShown());
                LoggedInUser.send(meter, 0x08);
                LoggedInUser.send(meter, 0x20, mgdl, 0);
                LoggedInUser.waitFor(() -> DataEntryTransitFragment.TAG.equals(TabDarioActivity.getCurrentFragmentTag()));
                LoggedInUser.tap(main.findViewById(R.id.done_button));
                LoggedInUser.waitFor(() -> DBAdapter.getInstance().getEventsByType(DarioEventType.GLUCOSE_MEASUREMENT).stream()
                        .anyMatch(e -> Math.abs(((DarioEventGlucoseMeasurement) e).getGlucoseValue() - mgdl / 18f) < 0.01f));
                // the reading takes the place of the words shown before it
                assertReads(String.valueOf(mgdl), reading);
                assertFalse(main.findViewById(R.id.measured_small_text_inrange).isShown());
                assertFalse(main.findViewById(R.id.measured_big_text).isShown());
            }
            assertEquals(2, DBAdapter.getInstance().getEventsByType(DarioEventType.GLUCOSE_MEASUREMENT).size());
            // the average as the user reads it on the main screen
            assertReads("153", main.findViewById(R.id.avg_value_input_value).findViewById(R.id.fetValue));
            assertEquals(Long.valueOf(serial), DBAdapter.getInstance().getGlucoIdOfLastMeasurementEventWithDongle());
            // and the meter service stops when the main screen is left
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
            assertFalse(dario.getServiceManager().isRunning(main));
        } finally {
            service.onDestroy();
        }
    }

    /** A second of display frames: the sliding menu and the views' animations move as they are drawn. */
    public static void frames(Activity activity) throws ReflectiveOperationException {
        View root = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            draw(root, frame);
        }
    }

    /** Draws the window as the display would, at the display's frame time, which the views' running animations read. */
    static void draw(View root, Bitmap frame) throws ReflectiveOperationException {
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(root);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, SystemClock.uptimeMillis());
        root.draw(new Canvas(frame));
    }

    /**
     * A text as the user reads it once the screen is laid out: shown, as tall as a line of it at least,
     * saying that on one line, in a colour that stands out from the light screen.
     */
    public static void assertReads(String text, TextView view) throws InterruptedException {
        LoggedInUser.waitFor(() -> text.equals(view.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(view.isLayoutRequested());
        assertEquals(text, view.getText().toString());
        assertTrue(view.isShown());
        assertTrue(view.getHeight() + " px for a line of " + view.getLineHeight(),
                view.getHeight() - view.getTotalPaddingTop() - view.getTotalPaddingBottom() >= view.getLineHeight());
        assertEquals(text.length(), view.getLayout().getLineEnd(0));
        assertTrue(Integer.toHexString(view.getCurrentTextColor()), Color.luminance(view.getCurrentTextColor()) < 0.3f);
    }

    public static View withTag(View v, String screen) {
        if (v.getTag() instanceof PanelMenuItem.PanelMenuSubItem && screen.equals(((PanelMenuItem.PanelMenuSubItem) v.getTag()).tag)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withTag(((ViewGroup) v).getChildAt(i), screen);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Opens the side menu, the group with the group's tag (scrolled to as a finger scrolls the menu)
     * and the screen of the group's item with the item's tag.
     */
    public static void openFromMenu(Activity main, String group, String item) throws ReflectiveOperationException {
        LoggedInUser.tap(main.findViewById(R.id.menu_button));
        frames(main);
        ListView menu = main.findViewById(R.id.left_drawer_list);
        int position = 0;
        while (!group.equals(((PanelMenuItem) menu.getItemAtPosition(position)).tag)) {
            position++;
        }
        menu.smoothScrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = menu.getChildAt(position - menu.getFirstVisiblePosition());
        LoggedInUser.tap(row);
        frames(main);
        LoggedInUser.tap(withTag(row, item));
        frames(main);
    }

    @Test
    public void aWrongPasswordShowsTheLogInError() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(LoginActivity.GET_STARTED_REGISTRATION_STATE_KEY, false)).setup().get();

        logIn(login, EMAIL, "Wrong4567");

        AlertDialogFragment alert = awaitAlert(login);
        assertEquals(Dario.getRes().getString("LVErrorAlertViewDefaultErrorMessageTitle"),
                ((TextView) alert.getView().findViewById(R.id.message)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Types into the log-in form's email and password rows and taps its Log in button. */
    public static void logIn(Activity login, String email, String password) {
        LoggedInUser.type(field(login, R.id.get_started_email_row), email);
        LoggedInUser.type(field(login, R.id.get_started_password_row), password);
        LoggedInUser.tap(login.findViewById(R.id.get_started_done_button));
    }

    public static TextView field(Activity activity, int rowId) {
        return (TextView) activity.findViewById(rowId).findViewById(R.id.get_started_login_settings_value_field)
                .findViewById(R.id.edit_text);
    }

    /** Runs the main looper, with real time for the network threads, until the app starts cls. */
    public static Intent nextStarted(Class<? extends Activity> cls, int seconds) throws InterruptedException {
        long until = System.currentTimeMillis() + seconds * 1000L;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(cls.getName()))) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null) return next;
            Thread.sleep(50);
        } while (System.currentTimeMillis() < until);
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /** Waits for the alert that the activity shows. */
    public static AlertDialogFragment awaitAlert(FragmentActivity activity) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof AlertDialogFragment && ((AlertDialogFragment) f).getDialog() != null) {
                    return (AlertDialogFragment) f;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no alert shown");
    }

    /**
     * Registers the account at the backend stand-in as another phone's sign-up would, with the
     * password hash the app sends, leaving this app's own state untouched.
     */
    public static void registerAccount(StandInServers servers, String email, String password) throws IOException {
        JsonObject account = new JsonObject();
        account.addProperty("email", email);
        account.addProperty("hash", Crypto.generateUserHash(email, password, Dario.getInstance().getPreferences()));
        account.addProperty("first_name", email.split("@")[0]);
        account.addProperty("region", "US");
        account.addProperty("language", "en");
        post(servers.backend.baseUrl() + "/user/register", account, null);
    }

    private static JsonObject post(String url, JsonObject body, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        if (c.getResponseCode() != 200) throw new IOException(url + ": HTTP " + c.getResponseCode());
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
