/*
 * Declares the Room database holding the DailyHourSteps table and builds an instance of it from
 * the application context.
 */
package com.cylavio.pedometer.db;

import android.app.Application;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

@Database(entities = {DailyHourSteps.class}, version = 1, exportSchema = false)
public abstract class PedoDatabase extends RoomDatabase {
    private static final String NAME = "pedobearDatabase";
    public abstract DailyHourStepsDao dailyStepsDao();

    public static PedoDatabase getDatabase(Application application) {
        // Builds a new database object on every call; with no migrations given, a version change
        // drops and recreates the tables, losing stored rows.
        return Room.databaseBuilder(application.getApplicationContext(), PedoDatabase.class, NAME)
                .fallbackToDestructiveMigration()
                .build();
    }
}
