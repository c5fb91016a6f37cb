/*
 * Wraps the DailyHourSteps DAO and forwards each call to it unchanged. Methods ending in Sync
 * return results directly and block the calling thread. The others return LiveData that delivers
 * results to observers as the data changes.
 */
package com.cylavio.pedometer.db.repository;

import android.arch.lifecycle.LiveData;

import com.cylavio.pedometer.db.DailyHourSteps;
import com.cylavio.pedometer.db.DailyHourStepsDao;

import java.util.List;

public class DailyHourStepsRepository {
    private final DailyHourStepsDao dao;

    public DailyHourStepsRepository(DailyHourStepsDao dao) {
        this.dao = dao;
    }

    public void insert(DailyHourSteps dailyHourSteps) {
        dao.insert(dailyHourSteps);
    }

    public void update(DailyHourSteps dailyHourSteps) {
        dao.update(dailyHourSteps);
    }

    public List<DailyHourSteps> getAllDailyHourStepsSync() {
        return dao.getAllSync();
    }

    public LiveData<List<DailyHourSteps>> getDailyHourStepsLiveData() {
        return dao.getAll();
    }

    public LiveData<List<DailyHourSteps>> getDailyHourStepsForDayLiveData(String dayId) {
        return dao.getDailyHourStepsForDay(dayId);
    }

    public LiveData<List<DailyHourSteps>> getDailyHourStepsForDayHourLiveData(String dayId, int hour) {
        return dao.getDailyHourStepsForDayHour(dayId, hour);
    }

    public List<DailyHourSteps> getDailyHourStepsForDaySync(String dayId) {
        return dao.getDailyHourStepsForDaySync(dayId);
    }

    public List<DailyHourSteps> getDailyHourStepsForDayHourSync(String dayId, int hour) {
        return dao.getDailyHourStepsForDayHourSync(dayId, hour);
    }

    /**
     * Returns a single row or null. PedoService reads null as "no row yet for this day and hour"
     * and inserts a new one.
     */
    public DailyHourSteps getLastDailyHourStepsForDayHourSync(String dayId, int hour) {
        return dao.getLastDailyHourStepsForDayHourSync(dayId, hour);
    }
}
