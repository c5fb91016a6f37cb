/*
 * Turns scan-request broadcasts into provider toggles: a BLE request builds a Bluetooth scan
 * provider and a VAP request a Wi-Fi scan provider, each created with the application context and
 * handed to DataProviderRegistry.enableToggle.
 */
package com.lorvivel.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.sync.BluetoothScanProvider;
import com.lorvivel.sync.DataProviderRegistry;
import com.lorvivel.sync.WifiScanProvider;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ScanRequestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        // TextUtils.isEmpty covers both null and empty actions, so those are neither logged nor
        // handled.
        if (!TextUtils.isEmpty(action)) {

            Logger.log(context, Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.SCAN,
                    "ScanRequestReceiver", "onReceive()", "Action: " + intent.getAction());

            // Any other action is logged above and then ignored.
            switch (action) {
                case "com.lorvivel.android.ACTION_SCAN_BLE":
                    DataProviderRegistry.enableToggle(new BluetoothScanProvider(context.getApplicationContext(), DataProvider.DataType.BLUETOOTH));
                    break;
                case "com.lorvivel.android.ACTION_SCAN_VAP":
                    DataProviderRegistry.enableToggle(new WifiScanProvider(context.getApplicationContext(), DataProvider.DataType.WIFI));
                    break;
            }
        }
    }
}
