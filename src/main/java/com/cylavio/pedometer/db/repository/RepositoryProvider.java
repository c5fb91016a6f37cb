/*
 * Process-wide singleton that builds the DailyHourSteps repository on first request, using the DAO
 * from the shared database, and returns that same repository afterwards.
 */
package com.cylavio.pedometer.db.repository;

import android.app.Application;

import com.cylavio.pedometer.db.PedoDatabase;

public class RepositoryProvider {
    private static final RepositoryProvider instance = new RepositoryProvider();
    private DailyHourStepsRepository dailyHourStepsRepository;

    public static RepositoryProvider getInstance() {
        return instance;
    }

    /**
     * The Application is used only on the first call, to open the database. Later calls ignore it.
     */
    public DailyHourStepsRepository getDailyHourStepsRepository(Application context) {
        if (dailyHourStepsRepository == null) {
            dailyHourStepsRepository = new DailyHourStepsRepository(
                    PedoDatabase.getDatabase(context).dailyStepsDao());
        }
        return dailyHourStepsRepository;
    }

}
