package com.cynevia.darioandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cynevia.darioandroid.communication.DarioHandler;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.crypto.Crypto;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.FloatRuleAdapter;
import com.cynevia.darioandroid.darioService.DarioService;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioTransactionEventEntity;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.glucometer.DataPacket;
import com.cynevia.darioandroid.glucometer.Glucometer;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.EventBusEvents.EventLoginSuccessful;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.data.LoginData;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.data.LoginMethods;
import com.cynevia.darioandroid.response.data.RegistrationResponse;
import com.cynevia.servers.StandInServers;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.function.Consumer;

/**
 * A user registered at the backend stand-in and logged in the way the login screen does it
 * after a sign-up (token, credentials, the login event that opens the user's database, the
 * initial pull of the settings), with the main screen.
 */
public final class LoggedInUser {

    public static final String EMAIL = "kim@example.com";
    private static final String PASSWORD = "Secret123";

    public final StandInServers servers;
    public final Dario dario = Dario.getInstance();
    public final DarioHttpApi http;
    private ActivityController<TabDarioActivity> main;

    public LoggedInUser() throws Exception {
        // the user database an earlier test of this JVM left open, as a logout closes it
        if (com.cynevia.darioandroid.database.DBAdapter.getInstance() != null) {
            com.cynevia.darioandroid.database.DBAdapter.getInstance().closeAllDBOs();
        }
        // and the statistics' own connection to it, as a logout closes it
        com.cynevia.darioandroid.database.DBAdapter.cleanStatisticsInstance();
        com.cynevia.darioandroid.statistics.calculation.StatisticsCalculation.destroy();
        // each test's backend stand-in issues the user new Firebase credentials: the Firebase
        // stand-in, one per JVM, forgets the accounts of earlier tests
        java.lang.reflect.Field accounts = com.google.firebase.auth.FirebaseAuth.class.getDeclaredField("passwords");
        accounts.setAccessible(true);
        ((java.util.Map<?, ?>) accounts.get(com.google.firebase.auth.FirebaseAuth.getInstance())).clear();
        servers = StandInServers.start(0);
        servers.pointAppHere();
        http = new DarioHttpApi(dario);
        String hash = Crypto.generateUserHash(EMAIL, PASSWORD, dario.getPreferences());
        RegistrationResponse registration = (RegistrationResponse)
                await(h -> http.registration(h, EMAIL, PASSWORD, "Kim", "Lee", "5550100", "US", "en"));
        await(h -> http.getAccessTokenForAppServices(h, EMAIL, hash));
        dario.setUserCredentials(EMAIL, hash, "test");
        DarioEventBus.getInstance().post(new EventLoginSuccessful(LoginData.create(EMAIL, LoginMethods.EMAIL_LOGIN)));
        dario.getEventLogSynchronizer().initialPull(registration);
        DarioService meter = Robolectric.setupService(DarioService.class);
        shadowOf(dario).setComponentNameAndServiceForBindService(
                new ComponentName(dario, DarioService.class), meter.onBind(new Intent(dario, DarioService.class)));
        idle();
    }

    /** The entries saved last, newest first, as the logbook reads them. */
    public java.util.List<DarioTransactionEventEntity> saved() {
        return DBAdapter.getInstance(dario).getTransactionEventEntities(10L);
    }

    /** Shared storage mounted and granted, with a file provider that reads its roots anew. */
    public void mountStorage() throws Exception {
        // the file provider keeps the storage roots it read first: this test's storage is new
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(dario).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The handler of the meter that the app's bound service runs, once it runs. */
    public Handler meter() throws Exception {
        java.lang.reflect.Field field = DarioService.class.getDeclaredField("glucoInst");
        field.setAccessible(true);
        Glucometer glucometer = (Glucometer) field.get(dario.getServiceManager().getDarioService());
        waitFor(() -> glucometer.getHandler() != null);
        return glucometer.getHandler();
    }

    /** A packet from the meter, as its audio decoder hands it on. */
    public static void send(Handler meter, int... bytes) throws InterruptedException {
        byte[] packet = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            packet[i] = (byte) bytes[i];
        }
        meter.sendMessage(Message.obtain(null, 0x2003, 0, 0, new DataPacket(packet, packet.length)));
        Thread.sleep(50);
        idle();
    }

    /** A reading saved as the data entry screen saves it, minutes ago, in mmol/L. */
    public void reading(float mmol, int minutesAgo) throws InterruptedException {
        reading(mmol, MealReference.NONE, minutesAgo);
    }

    /**
     * The same, with its meal reference. The screens count readings by calendar day, so a reading
     * less than a day old waits, around midnight, until it falls on the day that the figures the test
     * reads after it (a minute later at most) fall on.
     */
    public void reading(float mmol, MealReference reference, int minutesAgo) throws InterruptedException {
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now + 60_000L);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long wait = day.getTimeInMillis() + (minutesAgo + 1) * 60_000L - now;
        if (minutesAgo < 24 * 60 && wait > 0) {
            Thread.sleep(wait);
        }
        long dts = System.currentTimeMillis() - minutesAgo * 60_000L;
        DarioTransactionEventEntity entry = new DarioTransactionEventEntity();
        entry.addTransactionEvent(DarioEventFactory.getNewDarioTransactionEvent(null, null, "", "", dts, null));
        entry.addGlucoseMeasurementEvent(DarioEventFactory.getNewGlucouseMeasurementEvent(
                mmol, reference.toString(), null, "", null, dts));
        DBAdapter.getInstance(dario).addTransactionEventsSet(entry);
    }

    /**
     * The main screen, started as the login screen starts it, once the user has closed by the back
     * key the dialog that asks for Play services, which are not here.
     */
    public TabDarioActivity openMain() {
        main = Robolectric.buildActivity(TabDarioActivity.class,
                new Intent(dario, TabDarioActivity.class).putExtra("request_permissions", true)).setup();
        idle();
        back();
        return main.get();
    }

    /** The dialog on top, or null while none shows. */
    public static Dialog dialog() {
        return dialog(null);
    }

    /**
     * The dialog on top of the activity that the context belongs to (of any activity when that is
     * not known), or null while none shows: an activity started later covers the dialogs of those
     * below it.
     */
    private static Dialog dialog(Context of) {
        Activity owner = activity(of);
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && (owner == null || owner == activity(dialog.getContext()))) {
                top = dialog;
            }
        }
        return top;
    }

    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The back key, pressed as a user closes the dialog on top. */
    public static void back() {
        Dialog top = dialog();
        assertTrue("no dialog shows", top != null);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The user switches to another app and comes back to the main screen. */
    public void leaveAndReturn() {
        main.pause().stop();
        idle();
        main.restart().resume();
        idle();
    }

    public void stop() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        // a sync still running would write this test's sessions into the next test's database
        for (int i = 0; i < 1000 && !dario.getEventLogSynchronizer().isSyncFinished(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        servers.stop();
    }

    /**
     * A finger's tap on the view, scrolled to as a user scrolls: only one that a finger can reach. A
     * view that takes no clicks but reads the touch itself gets the touch; otherwise, as the touch
     * does, the tap goes to the innermost clickable view under the finger, and a list hands a tap on
     * a row that takes no clicks to its item listener.
     */
    public static void tap(View view) {
        View target = reach(view);
        if (target.isClickable() || target.getParent() instanceof AdapterView || !touch(target)) {
            while (!target.isClickable() && target.getParent() instanceof View) {
                if (target.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) target.getParent();
                    int position = list.getPositionForView(target);
                    list.performItemClick(target, position, list.getItemIdAtPosition(position));
                    idle();
                    return;
                }
                target = (View) target.getParent();
            }
            target.performClick();
        }
        idle();
    }

    /**
     * A touch down and up at the view's centre, handed up through the parents that take no clicks, as
     * a touch that no view takes is; whether one took it.
     */
    private static boolean touch(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        for (View v = view; ; v = (View) v.getParent()) {
            long now = SystemClock.uptimeMillis();
            if (v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))) {
                v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return true;
            }
            if (!(v.getParent() instanceof View) || v.getParent() instanceof AdapterView || ((View) v.getParent()).isClickable()) {
                return false;
            }
            x += v.getLeft() - ((View) v.getParent()).getScrollX();
            y += v.getTop() - ((View) v.getParent()).getScrollY();
        }
    }

    /** Typing into a text field that a finger can reach. */
    public static void type(TextView field, CharSequence text) {
        reach(field).setText(text);
        idle();
    }

    /**
     * The view, brought on screen; fails unless it is shown, enabled, has a size inside its window
     * that a finger can see and hit (8dp either way at least), and is in the dialog on top of its
     * activity while one shows, as a dialog takes the touches of what lies under it.
     */
    public static <T extends View> T reach(T view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle();
        Rect visible = new Rect();
        float least = 8 * view.getResources().getDisplayMetrics().density;
        Dialog top = dialog(view.getContext());
        boolean covered = top != null && view.getRootView() != top.getWindow().getDecorView();
        if (!view.isShown() || !view.isEnabled() || view.getWidth() < least || view.getHeight() < least
                || !view.getGlobalVisibleRect(visible) || covered) {
            String name = view.getId() != View.NO_ID && (view.getId() & 0xff000000) != 0
                    ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
            throw new AssertionError("no finger can reach " + name + " (shown " + view.isShown() + ", enabled "
                    + view.isEnabled() + ", " + view.getWidth() + "x" + view.getHeight() + ", on screen " + visible
                    + (covered ? ", under the dialog " + top + ")" : ")"));
        }
        return view;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns a ruler the way a swipe does, to the value. */
    public static void turn(View ruler, float value) {
        AbstractWheel rule = reach((AbstractWheel) ruler);
        rule.setCurrentItem(((FloatRuleAdapter) rule.getViewAdapter()).convertValueToIndex(value));
        idle();
    }

    /** Runs the main looper until the condition holds or 30 s pass. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs an asynchronous call of the app's client; returns what its handler got. */
    public static Object await(Consumer<DarioHandler> call) throws InterruptedException {
        final Object[] outcome = new Object[1];
        final boolean[] done = {false};
        call.accept(new DarioHandler() {
            @Override
            public void handleSuccess(Object result) {
                outcome[0] = result;
                done[0] = true;
            }

            @Override
            public void handleError(Throwable error) {
                outcome[0] = error;
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return outcome[0];
    }
}
