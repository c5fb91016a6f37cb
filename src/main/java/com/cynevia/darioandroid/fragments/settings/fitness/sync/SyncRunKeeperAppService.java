/*
 * Runs a RunKeeper fitness sync on a timer: each tick passes the shared single-thread executor,
 * the HTTP client built in onCreate and a freshly read access token to FitnessAppSyncHelper, and
 * onDestroy shuts the executor down.
 */
package com.cynevia.darioandroid.fragments.settings.fitness.sync;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;

public class SyncRunKeeperAppService extends IntervalTaskService {

    /**
     * 15 minutes in milliseconds (900000); it is not final, so reassigning it changes the interval
     * every instance reports.
     */
    public static long timeInterval = 15 * 60 * 1000;


    private HttpClient mHttpClient;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected long getTimeInterval() {
        return timeInterval;
    }

    @Override
    public void onCreate() {
        mHttpClient = FitnessAppSyncHelper.getRunKeeperHttpClient();
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        mExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onTick() {
        FitnessAppSyncHelper.fetchAndSaveFitnessActivityItems(mExecutor,
                mHttpClient, FitnessAppSyncHelper.getRunKeeperAccessTokenString(this)
        );
    }

}
