package com.cynevia.darioandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Not a test (its name does not match surefire's includes): starts the app for a person to look at.
 *
 *   mvn -q test -Dtest=ShowScreen                                   the manifest's launcher activity
 *   mvn -q test -Dtest=ShowScreen -Dactivity=com.cynevia.darioandroid.welcome.WelcomeActivity
 *   mvn -q test -Dtest=ShowScreen -Dsteps=type:email=a@b.c,click:login   steps by view id name
 *   mvn -q test -Dtest=ShowScreen -Dqualifiers=w891dp-h411dp-land-xxhdpi
 *
 * Steps: click:ID, type:ID=TEXT, wait:SECONDS. An activity that a step starts is opened in turn.
 * Writes target/screens/N-ACTIVITY.png (the window) and .txt (the view tree) after each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen {

    @Test
    public void show() throws Exception {
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w360dp-h640dp-xhdpi"));
        Application app = RuntimeEnvironment.getApplication();
        String activityName = System.getProperty("activity", "");
        Intent intent = activityName.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, activityName);
        if (intent == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        File dir = new File(System.getProperty("screens.dir", "target/screens"));

        ActivityController<? extends Activity> controller = open(intent);
        int step = 0;
        report(controller.get(), dir, step);
        for (String s : System.getProperty("steps", "").split(",")) {
            if (s.trim().isEmpty()) continue;
            String[] kv = s.trim().split(":", 2);
            Activity activity = controller.get();
            if (kv[0].equals("wait")) {
                long until = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(Long.parseLong(kv[1]));
                while (System.currentTimeMillis() < until) {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(50);
                }
            } else if (kv[0].equals("click")) {
                find(activity, kv[1]).performClick();
            } else if (kv[0].equals("type")) {
                String[] idText = kv[1].split("=", 2);
                ((TextView) find(activity, idText[0])).setText(idText[1]);
            } else {
                throw new IllegalArgumentException("unknown step " + s);
            }
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                controller = open(next);
            }
            report(controller.get(), dir, ++step);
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

    private static void report(Activity activity, File dir, int step) throws Exception {
        String shot = step + "-" + activity.getClass().getSimpleName();
        ScreenCapture.capture(activity, dir, shot);
        System.out.println("[ShowScreen] " + new File(dir, shot + ".png").getAbsolutePath() + " (+ .txt view tree)");
    }
}
