/*
 * Holds the resources, user metadata, context and database needed to build measurement statistics,
 * and converts stored mg/dL glucose values into the user's display units through ValueFactory.
 */
package com.cynevia.darioandroid.statistics.calculation;

import android.content.Context;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.statistics.TimeBasedMeasurementStatistics;
import com.cynevia.darioandroid.user.activation.UserMetaDataHolder;

public class MesasurementDataExtractor {
    private final DarioResources darioRes;
    private final UserMetaDataHolder userMetaDataHolder;
    private final Context applicationContext;
    private final DBAdapter mDb;

    public MesasurementDataExtractor(DarioResources darioRes, UserMetaDataHolder userMetaData, Context applicationContext, DBAdapter db) {
        this.userMetaDataHolder = userMetaData;
        this.applicationContext = applicationContext;
        this.darioRes = darioRes;
        this.mDb = db;
    }

    /**
     * converts a stored glucose value to user units
     */
    private float getGlucoseValue(float sugarInMgDl) {
        // Builds a glucose value object from the mg/dL figure and reads it back in user units as a
        // float.
        return ValueFactory.newObjectForGlucoseMeasurementResult(darioRes, mDb, sugarInMgDl).getValueInUserUnits().floatValue();
    }

    public TimeBasedMeasurementStatistics updateMeasurementStatistic(int daysBack) {
        // Returns null for every daysBack, so callers get no statistic object.
        return null;
    }
}
