/*
 * Logic event whose condition is whether the local database holds any measurement events.
 */
package com.cynevia.darioandroid.usage_reminders.events.LOGICAL;

import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventBase;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import rx.Observable;

public class LogicalQueryHasMeasurements extends LogicEvent {
    /**
     * The factory matches this id without regard to case, in both directions of JSON conversion.
     */
    public static String PARAM_ID = "has_measurement";

    public LogicalQueryHasMeasurements(String arg1) {
        super(arg1);
    }

    @Override
    protected String getParamId() {
        return PARAM_ID;
    }

    @Override
    public Observable<Boolean> registerLogicalEvent() {
        // fromCallable defers the database query until subscription. It emits one Boolean, true
        // only for a non-null, non-empty list. Any exception from the query goes to onError.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ArrayList<DarioEventBase> measurementEventsForNoLimit = DBAdapter.getInstance().getMeasurementEventsForNoLimit();
                return measurementEventsForNoLimit!=null && measurementEventsForNoLimit.size() > 0 ;
            }
        });
    }

}
