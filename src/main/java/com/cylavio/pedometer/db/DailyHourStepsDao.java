/*
 * Declares the Room access methods for the DailyHourSteps table, whose rows are keyed by a day
 * string and an hour. Each read exists twice: a LiveData form that observers watch for table
 * changes, and a Sync form that blocks and returns the result directly.
 */
package com.cylavio.pedometer.db;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface DailyHourStepsDao {
    @Insert
    void insertAll(List<DailyHourSteps> dailyHourStepsList);

    @Insert
    void insert(DailyHourSteps dailyHourSteps);

    @Update
    void update(DailyHourSteps dailyHourSteps);

    @Delete
    void delete(DailyHourSteps steps);

    /**
     * Removes every row from the table.
     */
    @Query("DELETE FROM DailyHourSteps")
    void deleteAll();

    @Query("SELECT * FROM DailyHourSteps")
    List<DailyHourSteps> getAllSync();

    @Query("SELECT * FROM DailyHourSteps")
    LiveData<List<DailyHourSteps>> getAll();

    /**
     * Returns the rows for every hour of the given day key.
     */
    @Query("SELECT * FROM DailyHourSteps WHERE dayId = :dayId")
    LiveData<List<DailyHourSteps>> getDailyHourStepsForDay(String dayId);

    @Query("SELECT * FROM DailyHourSteps WHERE dayId = :dayId")
    List<DailyHourSteps> getDailyHourStepsForDaySync(String dayId);

    @Query("SELECT * FROM DailyHourSteps WHERE dayId = :dayId AND hour = :hour")
    LiveData<List<DailyHourSteps>> getDailyHourStepsForDayHour(String dayId, int hour);

    @Query("SELECT * FROM DailyHourSteps WHERE dayId = :dayId AND hour = :hour")
    List<DailyHourSteps> getDailyHourStepsForDayHourSync(String dayId, int hour);

    /**
     * Several rows can share a day and hour, so this picks the newest by lastUpdate; Room returns
     * null when no row matches.
     */
    @Query("SELECT * FROM DailyHourSteps WHERE dayId = :dayId AND hour = :hour ORDER BY lastUpdate DESC LIMIT 1")
    DailyHourSteps getLastDailyHourStepsForDayHourSync(String dayId, int hour);
}
