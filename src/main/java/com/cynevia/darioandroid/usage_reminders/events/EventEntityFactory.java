/*
 * Maps between the JSON fields of reminder trigger events and their concrete EventEntity
 * subclasses, in both directions. The type field chooses the UI or LOGIC branch, and the param
 * field chooses the subclass within that branch. All id and type comparisons ignore case. When
 * reading, an unrecognized combination produces null. When writing, the param field is left out.
 */
package com.cynevia.darioandroid.usage_reminders.events;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynevia.darioandroid.usage_reminders.events.LOGICAL.LogicalQueryHasMeasurements;
import com.cynevia.darioandroid.usage_reminders.events.LOGICAL.LogicalQueryHasStaticData;
import com.cynevia.darioandroid.usage_reminders.events.UI.ClickEvent;
import com.cynevia.darioandroid.usage_reminders.events.UI.ShowEvent;

import java.lang.reflect.Type;

public class EventEntityFactory {

    /**
     * The value argument is the event's type string. If value or param is null, the call throws
     * NullPointerException. For example, param "HAS_MEASUREMENT" with value "logic" and arg1 "7"
     * returns a LogicalQueryHasMeasurements carrying "7".
     */
    public static EventEntity getEventEntity(String param,String value,String arg1) {
        EventEntity eventEntity = null;
        if(value.equalsIgnoreCase( EventEntity.Type.UI.name())) {
            if(param.equalsIgnoreCase(ShowEvent.PARAM_ID)) {
                eventEntity = new ShowEvent(arg1);
            } else
            if(param.equalsIgnoreCase(ClickEvent.PARAM_ID)) {
                eventEntity = new ClickEvent(arg1);
            }
        } else if(value.equalsIgnoreCase( EventEntity.Type.LOGIC.name())){
            if(param.equalsIgnoreCase(LogicalQueryHasMeasurements.PARAM_ID)) {
                eventEntity = new LogicalQueryHasMeasurements(arg1);
            }  else
            if(param.equalsIgnoreCase(LogicalQueryHasStaticData.PARAM_ID)){
                eventEntity = new LogicalQueryHasStaticData(arg1);
            }
        }
        return eventEntity;
    }

    /**
     * Output for LogicalQueryHasMeasurements("7") is
     * {"arg1":"7","type":"LOGIC","param":"has_measurement"}. Any matched param is written in its
     * canonical PARAM_ID spelling.
     */
    public static JsonElement eventEntitytoJson(EventEntity entity, Type typeOfSrc) {
        JsonObject jsonObject = new JsonObject();
        // TextUtils.isEmpty covers both null and the empty string, so in either case arg1 is left
        // out of the output.
        if(!TextUtils.isEmpty(entity.getArg1())) {
            jsonObject.addProperty(EventEntityConsts.arg1,entity.getArg1());
        }

        switch (entity.getEnumType()) {
            case LOGIC:
                jsonObject.addProperty(EventEntityConsts.type, EventEntity.Type.LOGIC.name());
                if(entity.getParamId().equalsIgnoreCase(LogicalQueryHasMeasurements.PARAM_ID)) {
                    jsonObject.addProperty(EventEntityConsts.param, LogicalQueryHasMeasurements.PARAM_ID);
                } else if(entity.getParamId().equalsIgnoreCase(LogicalQueryHasStaticData.PARAM_ID)) {
                    jsonObject.addProperty(EventEntityConsts.param, LogicalQueryHasStaticData.PARAM_ID);
                }
                break;
            case UI:
                jsonObject.addProperty(EventEntityConsts.type,EventEntity.Type.UI.name());
                if(entity.getParamId().equalsIgnoreCase(ClickEvent.PARAM_ID)) {
                    jsonObject.addProperty(EventEntityConsts.param, ClickEvent.PARAM_ID);
                } else if(entity.getParamId().equalsIgnoreCase(ShowEvent.PARAM_ID)){
                    jsonObject.addProperty(EventEntityConsts.param, ShowEvent.PARAM_ID);
                }
                break;
            default:
                break;
        }

        return jsonObject;
    }
}
