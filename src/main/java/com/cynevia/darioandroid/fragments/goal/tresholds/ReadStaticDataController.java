/*
 * Loads the static-data entries whose keys a subclass names from the database and passes the
 * resulting map to the subclass's onDataReady. readData does this on the calling thread;
 * readDataInBackground runs the same query on the shared AsyncTask thread pool and delivers on the
 * main thread. Only one background read is tracked at a time.
 */
package com.cynevia.darioandroid.fragments.goal.tresholds;

import android.os.AsyncTask;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;

import java.util.Map;

public abstract class ReadStaticDataController {

    private ReadDataTask readDataTask;

    public void readData() {
        onDataReady(readDataInternal());
    }

    public void readDataInBackground() {
        // Cancelling the earlier task first stops its result from being delivered after a newer
        // read was requested.
        clearReadTask();
        readDataTask = new ReadDataTask();
        readDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Map<String, DarioEventStaticDataChange> readDataInternal() {
        return DBAdapter.getInstance(Dario.getInstance()).getStaticData(getStaticPropertiesKeyList());
    }


    public void clearReadTask() {
        if (readDataTask != null) {
            readDataTask.cancel(true);
            readDataTask = null;
        }
    }

    private class ReadDataTask extends AsyncTask<Void, Void, Map<String, DarioEventStaticDataChange>> {

        @Override
        protected Map<String, DarioEventStaticDataChange> doInBackground(Void... params) {
            return readDataInternal();
        }

        @Override
        protected void onPostExecute(Map<String, DarioEventStaticDataChange> staticData) {
            // The finished task is dropped before the callback, so a later clearReadTask has
            // nothing left to cancel.
            readDataTask = null;
            onDataReady(staticData);
        }
    }

    protected abstract void onDataReady(Map<String, DarioEventStaticDataChange> staticData);
    protected abstract String[] getStaticPropertiesKeyList();

}
