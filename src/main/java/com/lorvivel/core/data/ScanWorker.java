package com.lorvivel.core.data;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import androidx.work.Worker;

import com.lorvivel.android.service.KeepAliveSyncIntentService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.sync.CombinedScanCollector;
import com.lorvivel.sync.DataCollectionUtils;
import com.lorvivel.sync.DataProviderRegistry;
import com.lorvivel.sync.DeviceNetworkUtils;
import com.lorvivel.sync.LocationRequestHelper;
import com.lorvivel.sync.StepsProvider;

import java.util.concurrent.TimeUnit;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ScanWorker extends Worker {

    @NonNull
    @Override
    public WorkerResult doWork() {
        // The location request is issued before the in-progress check, so it still runs when this
        // run ends early.
        LocationRequestHelper.requestLocation(getApplicationContext());
        CombinedScanCollector collector = new CombinedScanCollector(getApplicationContext(), null);
        // If a scan is already running, this run reports FAILURE before the due check and before
        // the steps provider is touched.
        boolean scanningInprogress = collector.isRunning();
        if (scanningInprogress) {
            Logger.log(getApplicationContext(), Logger.Level.WARNING, Logger.Category.DATA, Logger.Type.SCAN, "ScanWorker", "doWork", "Remote devices scanning already in process");
            return WorkerResult.FAILURE;
        }

        // A scan is due only when at least 15 minutes (900000 ms) have passed since the time
        // stored under KEY_LAST_SCAN_DATA.
        boolean shouldScan = DataCollectionUtils.isSyncDue(getApplicationContext(), "KEY_LAST_SCAN_DATA", TimeUnit.MINUTES.toMillis(15));
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.SCAN, getClass().getSimpleName(), "onStartJob()", " shouldScan = " + shouldScan);

        DataProviderRegistry registry = DataProviderRegistry.getInstance();
        // A non-zero count from syncProvider causes a new StepsProvider to be registered.
        int providersCount = registry.syncProvider(true, DataProvider.DataType.STEPS, null);
        if (providersCount != 0) {
            DataProviderRegistry.getInstance().registerProvider(new StepsProvider(getApplicationContext()));
        }

        if (shouldScan) {
            // The keep-alive service starts only when isOreoAndTargetO is false, but the scan
            // starts either way.
            if (!DeviceNetworkUtils.isOreoAndTargetO(getApplicationContext())) {
                Intent keepAliveScanIntentService = new Intent(getApplicationContext(), KeepAliveSyncIntentService.class);
                getApplicationContext().startService(keepAliveScanIntentService);
            }
            collector.start();
            return WorkerResult.SUCCESS;
        } else {
            return WorkerResult.FAILURE;
        }
    }

}
