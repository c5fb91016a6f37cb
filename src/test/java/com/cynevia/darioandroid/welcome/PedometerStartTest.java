package com.cynevia.darioandroid.welcome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cylavio.pedometer.service.PedoService;
import com.cynevia.darioandroid.database.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's first screen starts the step-counting service.
 */
@RunWith(RobolectricTestRunner.class)
public class PedometerStartTest {

    @Test
    public void theFirstScreenStartsStepCounting() {
        // a fresh start: no user database left open by an earlier test of this JVM
        if (DBAdapter.getInstance() != null) {
            DBAdapter.getInstance().closeAllDBOs();
        }
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(WelcomeActivity.class).setup();

        boolean pedometerStarted = false;
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            pedometerStarted |= started.getComponent() != null
                    && PedoService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(pedometerStarted);
    }
}
