/*
 * Estimates A1C as a fraction from stored glucose measurements. calc averages the readings in a
 * time window, each converted to the user's units, then applies a linear formula. The average is
 * multiplied by 18 first unless the stored glucose unit setting is mgdl.
 */
package com.cynevia.darioandroid.fragments.a1c;

import android.database.Cursor;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.DarioEventType;

import java.util.Calendar;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

public class A1CUtils {
    /**
     * Estimates A1C (as a fraction) from the average glucose measurement in the given period.
     * A1C = ((average + 46.7) * 0.01) / 28.7 for mg/dl, with the average multiplied by 18 otherwise.
     *
     * @return estimated A1C, or null when there is no data or the result is outside [0, 1]
     */
    public static Float calc(long startTime, long endTime) {
        DarioEventType[] types = new DarioEventType[]{DarioEventType.GLUCOSE_MEASUREMENT};
        DBAdapter dbAdapter = DBAdapter.getInstanceForStatistics(Dario.getInstance());
        if (dbAdapter == null) {
            return null;
        }
        SQLiteDatabase dbo = dbAdapter.getDBO();
        if (dbo == null) {
            return null;
        }
        Cursor cursor = dbAdapter.getCursorByType(dbo, types, null, startTime,  endTime);
        if (cursor != null) {
            float count = 0f;
            int countOfValues = 0;
            try {

                int typeIndex = cursor.getColumnIndex("type");
                int tsIndex = cursor.getColumnIndex("joined_dts");
                int valueIndex = cursor.getColumnIndex("glucoseValue");

                while (cursor.moveToNext()) {
                    String type = cursor.getString(typeIndex);
                    long ts = cursor.getLong(tsIndex);

                    // Rows are already fetched by type and window, but each row is still checked
                    // for the glucose type and for a timestamp at or after startTime before it is
                    // used.
                    if (DarioEventType.GLUCOSE_MEASUREMENT.toString().equals(type)) {
                        if (ts >= startTime) {
                            countOfValues++;
                            float val = cursor.getFloat(valueIndex);
                            // Each stored value is converted to the user's display units, which is
                            // why the unit setting decides whether the 18 factor is applied below.
                            val = getGlucoseValue(val, dbAdapter);

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(ts);

                            count += val;
                        }
                    }
                }

            } catch (Exception e) {

            } finally {
                // Cursor and connection are released even if reading fails; an exception ends the
                // loop, and the values summed before it are still averaged.
                cursor.close();
                dbAdapter.closeDBO();
            }

            // With no counted rows the division is skipped and null is returned.
            if (countOfValues > 0) {
                count = count / countOfValues;
                HashMap<String, DarioEventStaticDataChange> hashMap = dbAdapter.getStaticData(new String[]{"sglu", "scun"});
                final String glucoseUnits;
                if (hashMap.get("sglu") != null && hashMap.get("sglu").getValue() != null) {
                    glucoseUnits = (String) hashMap.get("sglu").getValue();
                } else {
                    glucoseUnits = null;
                }
                // A missing or null sglu value counts as not mg/dl.
                boolean isMgDl = "mgdl".equals(glucoseUnits);
                // Example: an average of 154 mg/dl gives (200.7 * 0.01) / 28.7, about 0.070. An
                // average of 8.5 in other units becomes 153 and gives about 0.0696.
                float A1C = ((count + 46.7f) * 0.01f) / 28.7f;
                if (!isMgDl) {
                    A1C = ((count * 18 + 46.7f) * 0.01f) / 28.7f;
                }

                if (A1C < 0 || A1C > 1) {
                    return null;
                }

                return A1C;
            }
        }
        return null;
    }

    /**
     * Wraps the raw stored reading in a glucose measurement value object and returns it in the
     * user's units as a float.
     */
    private static float getGlucoseValue(float originalGlucoseValue, DBAdapter dbAdapter)
    {
        return ValueFactory.newObjectForGlucoseMeasurementResult(Dario.getInstance().getDarioResources(),
                dbAdapter, originalGlucoseValue).getValueInUserUnits().floatValue();
    }
}
