/*
 * Answers whether the active network is connected and runs a task once it is. The blocking check
 * polls every 100 ms while the network is scanning, connecting or obtaining an address, so it
 * blocks its caller until that state ends. executeIfNetworkAvailable runs the task at once when
 * connected. Otherwise it does the polling in an AsyncTask and runs the task on the main thread
 * only if the wait ends connected.
 */
package com.cynevia.darioandroid.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.cynevia.darioandroid.Dario;

public class NetworkUtils {

    /**
     * Returns false with no active network and true at once when it is connected. Otherwise it
     * re-queries every 100 ms until the state leaves the connecting states, then returns true only
     * if it ended CONNECTED. There is no timeout, and an interrupt is printed and the loop
     * continues.
     */
    public static Boolean isNetworkAvailable(ConnectivityManager connectivityManager) {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.isConnected()) {
                return true;
            }
            // wait while the connection is still being set up
            while (networkInfo != null && isConnecting(networkInfo)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
            return networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
        } else
            return false;
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(
                (ConnectivityManager) Dario.getAppContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private static boolean isConnecting(NetworkInfo networkInfo) {
        return networkInfo.getDetailedState() == NetworkInfo.DetailedState.SCANNING
                || networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTING
                || networkInfo.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR;
    }

    public static void executeIfNetworkAvailable(final Runnable task) {
        ConnectivityManager connManager = (ConnectivityManager) Dario.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // With no active network, or one that is neither connected nor connecting, the task is
        // dropped silently.
        if (networkInfo == null) return;
        if (networkInfo.isConnected()) {
            task.run();
        } else if (isConnecting(networkInfo)) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    ConnectivityManager connManager = (ConnectivityManager) Dario.getAppContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    return isNetworkAvailable(connManager);
                }


                @Override
                protected void onPostExecute(Boolean isWifiAvailable) {
                    // The flag covers any network type, not only Wi-Fi, because it comes from
                    // isNetworkAvailable. onPostExecute runs on the main thread, so the task runs
                    // there.
                    if (isWifiAvailable) {
                        task.run();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A single non-blocking check that, unlike isNetworkAvailable, does not wait through
     * connecting states.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

}
