/*
 * Returns the checked transaction dts for measurement events and the plain dts for others;
 * TimeLineModel.update uses it to fill in missing dts on removed events.
 */
package com.cynevia.darioandroid.fragments.logbook.tools;

import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventMeasurement;

public class TimeLineDtsHelper {
    public static Long getDts(DarioEventBase event) {
        return event.isMeasurementEvent()
                ? ((DarioEventMeasurement) event).getCheckedTransactionDts()
                : event.getDts();
    }
}
