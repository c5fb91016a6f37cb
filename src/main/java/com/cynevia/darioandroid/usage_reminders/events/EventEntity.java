/*
 * Base type for events that trigger reminders. Each event carries an optional argument string, a
 * kind (UI or LOGIC) that subclasses set, and a parameter id that each subclass supplies. The
 * nested Gson adapter converts these events to and from JSON through EventEntityFactory, which
 * maps the type and param fields to concrete subclasses.
 */
package com.cynevia.darioandroid.usage_reminders.events;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.cynevia.darioandroid.utils.JsonUtils;

/**
 * Base class for the events that trigger usage reminders.
 */
public abstract class EventEntity {
    /**
     * Left null here; subclass constructors such as LogicEvent's assign it.
     */
    protected Type enumType;
    protected String arg1;

    public String getParam() {
        return param;
    }

    void setParam(String param) {
        this.param = param;
    }

    protected String param;

    public EventEntity(String arg1){
        this.arg1 = arg1;
        // getParamId runs before the subclass's own fields are initialized, so implementations
        // should return constants such as a static id.
        param = getParamId();
    }
    protected abstract String getParamId();

    public String getArg1() {
        return arg1;
    }

    public Type getEnumType(){
        return enumType;
    }

	/**
	 * Reads the param, type and arg1 strings and hands them to the factory. If type is missing,
	 * the factory throws on the null and the catch returns null. An unknown param/type pair also
	 * yields null.
	 */
	public static class EventEntityDesirializer implements JsonDeserializer<EventEntity>, JsonSerializer<EventEntity> {
        @Override
        public EventEntity deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            EventEntity entity = null;
            try {
                String param = JsonUtils.getJsonValueAsStringOrNullIfItDoesntExist(jsonObject,EventEntityConsts.param);
                String type = JsonUtils.getJsonValueAsStringOrNullIfItDoesntExist(jsonObject,EventEntityConsts.type);
                String value = JsonUtils.getJsonValueAsStringOrNullIfItDoesntExist(jsonObject,EventEntityConsts.arg1);
                entity = EventEntityFactory.getEventEntity(param,type,value);
            } catch (Exception e) {
                // unknown or malformed events deserialize to null
            }
            return entity;
        }

        @Override
        public JsonElement serialize(EventEntity src, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context) {
			// The typeOfSrc argument is passed through, and the factory ignores it.
			return EventEntityFactory.eventEntitytoJson(src, typeOfSrc);
        }
    }

	/**
	 * For LogicEvent this stops its registered observable at the next emission.
	 */
	public abstract void unregister();

	public enum Type {
        UI , LOGIC
	}
}
