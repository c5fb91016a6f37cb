/*
 * Acts for a state alert with no screen of its own, either requesting fine-location permission or
 * opening a sensor settings screen. When the permission answer returns, it records preference
 * flags and closes. When the settings screen returns with request code 10112, it closes.
 */
package com.lorvivel.dashboard.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.statealert.SensorsManager;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.ServiceController;

/**
 * Has no layout of its own. Depending on EXTRA_LORVIVEL_STATE_ALERT it opens the location-permission
 * dialog or a sensor settings screen, then closes when that returns.
 */
public class TransparentPermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int type = getIntent().getIntExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", Consts.LorvivelStateAlert.None.ordinal());
        if (type == Consts.LorvivelStateAlert.Permission.ordinal()) {
            StateAlertManager.getInstance().openPermissionDialog(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        } else if (type == Consts.LorvivelStateAlert.Sensor.ordinal()) {
            try {
                // Resolves the sensor action from the STATE_INFO extra, -1 when absent; request
                // code 10112 is matched in onActivityResult.
                startActivityForResult(new Intent(SensorsManager.getInstance().getSensorAction(getIntent().getIntExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", -1))), 10112);

            } catch (Exception e) {
                // A failure to start the settings screen, such as no activity handling the action,
                // is only printed.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (permissions.length > 0) {
            // The rationale check returns false when the user granted the permission or asked not
            // to be prompted again; in that case the location dialog preference is turned off.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            } else {
                LorvivelPreferences.getInstance(this).setShouldDisplayPermissionLocationDialog(false);
            }
        }

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ServiceController.getInstance();
            getApplicationContext();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Marks the permission as handled whatever the answer, then closes.
        LorvivelPreferences.getInstance(this).setPermissionHandled(true);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10112) {
            finish();
        }
    }
}
