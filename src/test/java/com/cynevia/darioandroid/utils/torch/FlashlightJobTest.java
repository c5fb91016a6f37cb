package com.cynevia.darioandroid.utils.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.darioService.DarioService;
import com.cynevia.darioandroid.fragments.help.support.SupportFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;


/**
 * The flashlight switch of the measurement screen, on a phone with a camera flash: it
 * shows once a meter is plugged in, lights the torch, and the torch goes out when the user leaves
 * the measurement screen. The meter on the audio jack is a device: its packets are handed to the
 * meter driver's handler as the native decoder hands them.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashlightJobTest {

    private LoggedInUser user;
    private CameraManager cameras;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
        shadowOf(user.dario.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(user.dario).grantPermissions(Manifest.permission.CAMERA);
        cameras = (CameraManager) user.dario.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    @After
    public void tearDown() {
        DarioService service = (DarioService) user.dario.getServiceManager().getDarioService();
        user.stop();
        if (service != null) {
            service.onDestroy();
        }
    }

    @Test
    public void theSwitchShowsWithAMeterLightsTheTorchAndLeavingTheScreenPutsItOut() throws Exception {
        TabDarioActivity main = user.openMain();
        CheckBox led = main.findViewById(R.id.measurement_led_button);
        assertTrue(led.getVisibility() != View.VISIBLE);

        Handler meter = user.meter();
        LoggedInUser.send(meter, 0x01);
        LoggedInUser.send(meter, 0x02, 1, 3, 4, 3, 2, 1);
        LoggedInUser.send(meter, 0x02, 1, 3, 4, 3, 2, 1);
        LoggedInUser.waitFor(() -> led.getVisibility() == View.VISIBLE);

        LoggedInUser.tap(led);
        LoggedInUser.idle();
        assertTrue(led.isChecked());
        assertTrue(shadowOf(cameras).getTorchMode("0"));

        main.switchMenuFragment(SupportFragment.TAG, false);
        LoggedInUser.idle();
        assertFalse(led.isChecked());
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(SupportFragment.TAG, TabDarioActivity.getCurrentFragmentTag());
    }
}
