/*
 * Holds the list of low-reading insights and reloads it on a background thread whenever the
 * database reports a change. The constructor registers two notification observers and starts the
 * first load. Each load cancels any running task and then starts a new one. On the main thread,
 * the task's result refills mData in place and is passed to the listener. An adapter holding the
 * list from getData therefore sees new rows once it is notified. clear() unregisters the observers
 * and drops the listener and the task.
 */
package com.cynevia.darioandroid.fragments.insight;

import android.os.AsyncTask;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbChange;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbNewMeasurement;
import com.cynevia.darioandroid.statistics.calculation.InsightsCalculation;
import com.cynevia.darioandroid.utils.DelayedUpdateTaskHandler;

import java.util.ArrayList;
import java.util.List;

public class InsightController {

    public interface UpdateListener{
        void onUpdate(List<HypoData> data);
    }

    private List<HypoData> mData = new ArrayList<HypoData>();
    private InsightLoadTask mLoadTask;
    private UpdateListener mUpdateListener;

    /**
     * General change notifications go through this handler instead of loading directly; its
     * onUpdate callback is what finally calls loadData.
     */
    private DelayedUpdateTaskHandler mDelayedUpdateTaskHandler = new DelayedUpdateTaskHandler(){

        @Override
        protected void onUpdate() {
            loadData();
        }
    };

    private final DarioNotificationObserver<DarioNotificationDbChange> mDbUpdateEventObserver = new DarioNotificationObserver<DarioNotificationDbChange>(this, DarioNotificationDbChange.class) {
        @Override
        public void onNotify(DarioNotificationDbChange object) {
            mDelayedUpdateTaskHandler.update();
        }
    };

    private final DarioNotificationObserver<DarioNotificationDbNewMeasurement> mDbAddEventObserver = new DarioNotificationObserver<DarioNotificationDbNewMeasurement>(this, DarioNotificationDbNewMeasurement.class){
        @Override
        public void onNotify(DarioNotificationDbNewMeasurement object) {
            // A new-measurement notification triggers an immediate reload only when its sid is not
            // -1.
            if (object.sid != -1L){
                loadData();
            }
        }
    };


    public InsightController(){
        Dario.getNotificationManager().registerObserver(mDbUpdateEventObserver);
        Dario.getNotificationManager().registerObserver(mDbAddEventObserver);
        loadData();
    }

    private void loadData() {
        // A cancelled AsyncTask does not reach onPostExecute, so a stale task's result can never
        // overwrite the list after a newer load has started.
        clearTask();
        mLoadTask=new InsightLoadTask();
        mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class InsightLoadTask extends AsyncTask<Void, Void, List<HypoData>>{

        @Override
        protected List<HypoData> doInBackground(Void... params) {
            return InsightsCalculation.getInstance().getHypoInsights();
        }

        @Override
        protected void onPostExecute(List<HypoData> hypoData) {
            // The list is emptied before the null check, so a null result leaves no rows and the
            // listener is not called.
            mData.clear();
            if (hypoData != null){
                mData.addAll(hypoData);
                if (mUpdateListener != null){
                    mUpdateListener.onUpdate(mData);
                }
            }
        }
    }

    public void clear() {
        Dario.getNotificationManager().removeAllObserversForOwner(this);
        // A new list is assigned instead of clearing the old one, so anything still holding the
        // previous list keeps its rows.
        mData = new ArrayList<HypoData>();
        mUpdateListener = null;
        clearTask();
    }

    public List<HypoData> getData() {
        return mData;
    }

    private void clearTask() {
        if (mLoadTask != null){
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
    }

    public void setUpdateListener(UpdateListener updateListener) {
        mUpdateListener = updateListener;
    }
}
