/*
 * Forwards the RunKeeper activity cache and fetch listeners to a single RunKeeperSyncDataManager.
 * FitnessAppDataManager creates that manager only when isRunKeeperAppAvailable reports true. The
 * shared instance comes from the Dario application object, so every caller of getInstance reaches
 * the same cache and listeners.
 */
package com.cynevia.darioandroid.fragments.settings.fitness.sync;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.response.RunKeeperFitnessActivitiesResponse;

import java.util.List;

public class FitnessAppDataManager {

    public static FitnessAppDataManager getInstance() {
        return Dario.getInstance().getFitnessAppDataManager();
    }

    /**
     * Null when RunKeeper was reported unavailable at construction, in which case every method
     * below throws NullPointerException.
     */
    private RunKeeperSyncDataManager mRunKeeperDataManager;

    public FitnessAppDataManager()  {
        if (FitnessAppSyncHelper.isRunKeeperAppAvailable()) {
            mRunKeeperDataManager = new RunKeeperSyncDataManager();
        }
    }

    /**
     * Returns the cached list itself, which may be null before the first fetch or after clearing.
     */
    public List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> getFitnessActivityItems() {
        return mRunKeeperDataManager.getFitnessActivityResponseList();
    }

    public void setFitnessActivityItems(List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> fitnessActivityItems) {
        mRunKeeperDataManager.setFitnessActivityResponseList(fitnessActivityItems);
    }

    public void addRunKeeperFitnessActivitiesFetchListener(RunKeeperSyncDataManager.RunKeeperFitnessActivitiesFetchListener listener) {
        mRunKeeperDataManager.addRunKeeperFitnessActivitiesFetchListener(listener);
    }

    public void removeRunKeeperFitnessActivitiesFetchListener(RunKeeperSyncDataManager.RunKeeperFitnessActivitiesFetchListener listener) {
        mRunKeeperDataManager.removeRunKeeperFitnessActivitiesFetchListener(listener);
    }

    public void clearRunKeeperFitnessActivitiesFetchListeners() {
        mRunKeeperDataManager.clearListeners();
    }
}
