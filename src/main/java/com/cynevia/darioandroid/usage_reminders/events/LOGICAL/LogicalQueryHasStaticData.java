package com.cynevia.darioandroid.usage_reminders.events.LOGICAL;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.utils.HockeyLogUtils;

import java.util.concurrent.Callable;

import rx.Observable;

public class LogicalQueryHasStaticData  extends LogicEvent {
    public static String PARAM_ID = "static_data";
    public LogicalQueryHasStaticData(String arg1) {
        super(arg1);
    }

    @Override
    protected String getParamId() {
        return PARAM_ID;
    }

    @Override
    protected Observable registerLogicalEvent() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if(TextUtils.isEmpty(arg1)){
                    return false;
                }
                DarioEventStaticDataChange staticDataEvent = DBAdapter.getInstance().getStaticData(arg1);
                boolean isEventHasCont = true;
                // A JSON object whose array member is an empty array counts as having no content:
                // {"array":[]} gives false, while {"array":[1]} gives true.
                if(staticDataEvent.getValue() instanceof JsonObject) {
                    JsonObject logJson = (JsonObject)staticDataEvent.getValue();
                    try {
                        if (logJson.has("array") && logJson.get("array").isJsonArray() && ((JsonArray)(logJson.get("array"))).size()==0) {
                            isEventHasCont = false;
                        }
                    } catch (Exception e) {
                        // A parse failure is reported, and the value still counts as present.
                        HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(e, "exception while parsing static data " + arg1 + " with json body " + logJson);
                    }
                }
                // Values that are not JSON objects only need to be non-null.
                return staticDataEvent!=null
                        && staticDataEvent.getValue()!=null && isEventHasCont ;
            }
        });
    }
}
