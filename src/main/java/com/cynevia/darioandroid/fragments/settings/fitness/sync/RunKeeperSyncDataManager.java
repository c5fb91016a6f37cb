/*
 * Holds the latest fetched RunKeeper activity list and a list of listeners. Each set of the list
 * notifies every listener synchronously, in registration order, on the caller's thread, even when
 * the new list is null.
 */
package com.cynevia.darioandroid.fragments.settings.fitness.sync;

import com.cynevia.darioandroid.fragments.settings.fitness.sync.response.RunKeeperFitnessActivitiesResponse;

import java.util.LinkedList;
import java.util.List;

public class RunKeeperSyncDataManager {

    public interface RunKeeperFitnessActivitiesFetchListener {
        void onFetch(List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> fitnessActivityItems);
    }

    /**
     * Duplicates are allowed: a listener added twice is called twice, and a single remove drops
     * only one occurrence.
     */
    private List<RunKeeperFitnessActivitiesFetchListener> mFitnessActivitiesFetchListenersList;

    public RunKeeperSyncDataManager() {
        mFitnessActivitiesFetchListenersList = new LinkedList<RunKeeperFitnessActivitiesFetchListener>();
    }

    private List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> mFitnessActivityResponseList;

    public List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> getFitnessActivityResponseList() {
        return mFitnessActivityResponseList;
    }

    /**
     * The field is set before notifying, so a listener that reads getFitnessActivityResponseList
     * sees the new list. Listeners must not add or remove listeners inside onFetch, since the
     * for-each iterator would throw ConcurrentModificationException.
     */
    public void setFitnessActivityResponseList(List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> fitnessActivityResponseList) {
        mFitnessActivityResponseList = fitnessActivityResponseList;
        for (RunKeeperFitnessActivitiesFetchListener listener: mFitnessActivitiesFetchListenersList) {
            listener.onFetch(fitnessActivityResponseList);
        }
    }

    public void addRunKeeperFitnessActivitiesFetchListener(RunKeeperFitnessActivitiesFetchListener listener) {
        mFitnessActivitiesFetchListenersList.add(listener);
    }

    public void removeRunKeeperFitnessActivitiesFetchListener(RunKeeperFitnessActivitiesFetchListener listener) {
        mFitnessActivitiesFetchListenersList.remove(listener);
    }

    public void clearListeners() {
        mFitnessActivitiesFetchListenersList.clear();
    }

}
