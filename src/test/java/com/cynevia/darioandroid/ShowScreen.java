package com.cynevia.darioandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cynevia.darioandroid.darioService.DarioService;
import com.cynevia.servers.StandInServers;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * Not a test (its name does not match surefire's includes): starts the app for a person to look at.
 * The server stand-ins are started first on loopback and the app's URL settings point at them.
 *
 *   mvn -q test -Dtest=ShowScreen                                   the manifest's launcher activity
 *   mvn -q test -Dtest=ShowScreen -Dactivity=com.cynevia.darioandroid.welcome.WelcomeActivity
 *   mvn -q test -Dtest=ShowScreen -Daccount=ann@example.com:Secret123 \
 *       -Dsteps=wait:4,click:welcome_get_started_login_button,type:get_started_email_row=ann@example.com,\
 *               type:get_started_password_row=Secret123,click:get_started_done_button,wait:6
 *   mvn -q test -Dtest=ShowScreen -Dqualifiers=w891dp-h411dp-land-xxhdpi
 *
 * account=EMAIL:PASSWORD registers that account at the backend stand-in before the app starts.
 * Steps: click:ID, type:ID=TEXT (into the view, or the first text field inside it), dismiss (the
 * back key on the dialog on top), wait:SECONDS. A click or type acts as a finger does
 * (LoggedInUser.tap/type): it scrolls to the view, and stops the run, naming the view, if it is
 * hidden, disabled, has no size or lies under a dialog.
 * An activity that the app starts is opened in turn, and the app is granted the permissions it
 * asks for. -Dlog=true prints the app's log.
 * Writes target/screens/N-ACTIVITY.png (the window and a dialog over it) and .txt (the view tree)
 * after each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen {

    private ActivityController<? extends Activity> controller;
    private Bitmap frame;

    private static StandInServers servers;

    /** The stand-ins are up, and the app's settings point at them, before the app starts. */
    @BeforeClass
    public static void startServers() throws Exception {
        servers = StandInServers.start(Integer.getInteger("port", 0));
        servers.pointAppHere();
    }

    @AfterClass
    public static void stopServers() {
        servers.stop();
    }

    @Test
    public void show() throws Exception {
        run(servers);
    }

    private void run(StandInServers servers) throws Exception {
        if (Boolean.getBoolean("log")) ShadowLog.stream = System.out;
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w360dp-h640dp-xhdpi"));
        Application app = RuntimeEnvironment.getApplication();
        // the user allows what the app asks for
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) shadowOf(app).grantPermissions(permissions);
        // the system binds the app's meter service when the app asks for it
        DarioService meter = Robolectric.setupService(DarioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DarioService.class), meter.onBind(new Intent(app, DarioService.class)));
        String account = System.getProperty("account", "");
        if (!account.isEmpty()) {
            String[] user = account.split(":", 2);
            StartTest.registerAccount(servers, user[0], user[1]);
            System.out.println("[ShowScreen] registered " + user[0] + " at the backend stand-in");
        }
        String activityName = System.getProperty("activity", "");
        Intent intent = activityName.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, activityName);
        if (intent == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        File dir = new File(System.getProperty("screens.dir", "target/screens"));

        controller = open(intent);
        int step = 0;
        report(dir, step);
        for (String s : System.getProperty("steps", "").split(",")) {
            if (s.trim().isEmpty()) continue;
            String[] kv = s.trim().split(":", 2);
            Activity activity = controller.get();
            if (kv[0].equals("wait")) {
                // the app's clock (animations, delays) and real time (its network threads) both pass
                long now = System.currentTimeMillis();
                long until = now + TimeUnit.SECONDS.toMillis(Long.parseLong(kv[1]));
                while (now < until) {
                    Thread.sleep(50);
                    long passed = System.currentTimeMillis() - now;
                    now += passed;
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(passed));
                    drawFrame(controller.get());
                    settle(app);
                }
            } else if (kv[0].equals("click")) {
                LoggedInUser.tap(find(activity, kv[1]));
            } else if (kv[0].equals("dismiss")) {
                LoggedInUser.back();
            } else if (kv[0].equals("type")) {
                String[] idText = kv[1].split("=", 2);
                LoggedInUser.type(textField(find(activity, idText[0])), idText[1]);
            } else {
                throw new IllegalArgumentException("unknown step " + s);
            }
            settle(app);
            report(dir, ++step);
        }
    }

    /** Runs what is due on the main thread and opens the activities the app started meanwhile. */
    private void settle(Application app) throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("[ShowScreen] the app starts " + next);
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) continue;
            controller = open(next);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Draws the window as the display would, which is what moves the views' animations on. */
    private void drawFrame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
            frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        try {
            StartTest.draw(root, frame);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName.trim(), "id", activity.getPackageName());
        View v = id == 0 ? null : activity.findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view with id " + idName + " in " + activity);
        return v;
    }

    private static TextView textField(View v) {
        if (v instanceof TextView) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                TextView field = child instanceof EditText ? (TextView) child : null;
                if (field == null && child instanceof ViewGroup) {
                    try {
                        field = textField(child);
                    } catch (IllegalArgumentException none) {
                        continue;
                    }
                }
                if (field instanceof EditText) return field;
            }
        }
        throw new IllegalArgumentException("no text field in " + v);
    }

    private void report(File dir, int step) throws Exception {
        Activity activity = controller.get();
        String shot = step + "-" + activity.getClass().getSimpleName();
        ScreenCapture.capture(activity, dir, shot);
        System.out.println("[ShowScreen] " + new File(dir, shot + ".png").getAbsolutePath() + " (+ .txt view tree)");
    }
}
