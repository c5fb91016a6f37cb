/*
 * IntentService that runs the scan due check on its worker thread and starts
 * VisibleAccessPointsService when isSyncDue reports the scan as due. It uses the same
 * KEY_LAST_SCAN_DATA key and 900000L interval as ScanJobService.
 */
package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.Logger.Category;
import com.lorvivel.android.utils.Logger.Level;
import com.lorvivel.android.utils.Logger.Type;
import com.lorvivel.sync.DataCollectionUtils;
import com.lorvivel.sync.ServiceController;

public class ScanVisibleAccessPointIntentService extends IntentService {

    public ScanVisibleAccessPointIntentService() {
        super(ScanVisibleAccessPointIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent's contents are never read, so each delivery only repeats this due check.
        boolean shouldScan = DataCollectionUtils
                .isSyncDue(this, "KEY_LAST_SCAN_DATA", 900000L);

        Logger.log(
                getApplicationContext(), Level.DEBUG, Category.SERVICE, Type.SCAN, getClass().getSimpleName(), "onHandleIntent()",
                "should scan: " + shouldScan);
        if (shouldScan) {
            ServiceController.getInstance();
            startService(new Intent(this, VisibleAccessPointsService.class));
        }
    }
}
