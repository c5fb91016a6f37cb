/*
 * Holds the string names shared by the event store: the event and session table names, the column
 * names, and the JSON keys that JsonInDbConverter and Session read and write. The same constant
 * often serves both as a database column and as a JSON key, so renaming one here changes every
 * place that uses it at once.
 */
package com.cynevia.darioandroid.database;

public class EventLogValuesProvider {

    public static final String TABLE_EVENT = "event";
    public static final String TABLE_SESSION = "session";

    public static final String EID = "eid"; // event id
    /**
     * The tr and cc keys name, inside a measurement or carbs event, the original ids of the linked
     * transaction or combo event; getEventFromJson parses them as whole numbers into the
     * setJsonTroeid, setJsonTroosid, setJsonCcoeid and setJsonCcoosid setters.
     */
    public static final String JSON_TRANSACTION_OOSID = "troosid"; // transaction original session id inside a measurement
    public static final String JSON_TRANSACTION_OEID = "troeid"; // transaction original event id inside a measurement
    public static final String JSON_COMBO_CARBS_CONSUMPTION_OEID = "ccoeid";
    public static final String JSON_COMBO_CARBS_CONSUMPTION_OOSID = "ccoosid";

    /**
     * id is the local row id that Session.toJson writes, separate from the event id eid.
     */
    public static final String ID = "id";
    public static final String TYPE = "type"; // event type
    /**
     * osid is the key getPushDataJson writes for the session of the pushed events, and Session
     * stores it as a column.
     */
    public static final String SID = "sid"; //session id
    public static final String OSID = "osid"; //original session id
    /**
     * getCommitDataJson writes dts as whole seconds in a string; incoming events carry their
     * timestamp under "dtc" instead.
     */
    public static final String DTS = "dts"; //device time stamp
    public static final String METADATA = "metadata";
    public static final String OOSID = "oosid"; //original session id
    public static final String OEID = "oeid"; //original event id
    public static final String TRANSACTION_ID = "trid";

    /**
     * Session writes its nextId under closeId in toJson, while getContentValues stores it under
     * nextId together with isFull.
     */
    public static final String CLOSE_ID = "closeId";
    public static final String NEXT_ID = "nextId";
    public static final String IS_FULL = "isFull";

    public static final String VERSION = "version";
    public static final String DELETED = "deleted";
    public static final String MESSAGE = "message";

    /**
     * value holds the payload of a static data change event and is read together with propertyID.
     */
    public static final String VALUE = "value";

    /**
     * Event field keys; getEventFromJson reads several directly, but insulin units, energy burnt,
     * food energy and carbs net weight are read from the *Value keys in JsonInDbConverter instead.
     */
    public static final String ADDRESS = "addr";
    public static final String BATTERY_DATA = "batteryData";
    public static final String CARBS_NET_WEIGHT = "carbsNetWeight";
    public static final String COMBO_CARBS_CONSUMPTION_ID = "ccid";
    public static final String DURATION = "duration";
    public static final String END_DATE = "endDate";
    public static final String END_TIME = "endTime";
    public static final String ENERGY_BURNT = "energyBurnt";
    public static final String EVENT_KEY = "eventKey";
    public static final String FOOD_ENERGY = "foodEnergy";
    public static final String GLUCOMETER_ID = "glucometerID";
    public static final String GLUCOSE_VALUE = "glucoseValue";
    public static final String INSULIN_UNITS = "insulineUnits";
    /**
     * lat and lon are parsed as doubles, and only for transaction events.
     */
    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "lon";
    public static final String MEAL_REFERENCE = "mealReference";
    public static final String MEDICATION_KIND = "medicationKind";
    public static final String MEDICATION_TYPE = "medicationType";
    public static final String MODEL = "model";
    public static final String NAME = "name";
    public static final String NOTE = "note";
    public static final String PROPERTY_ID = "propertyID";
    public static final String SERIAL = "serial";
    public static final String START_DATE = "startDate";
    public static final String START_TIME = "startTime";
    public static final String STATE = "state";
    public static final String STEPS_COUNT = "steps";
    public static final String WEIGHT_VALUE = "weightValue";

    /* column aliases for joined queries; they differ from the similarly named JSON fields
     because they refer to different entities and hold different values */
    public static final String JOINED_TRANSACTION_OEID = "joined_troeid";
    /**
     * Each alias puts joined_ before the name it mirrors, so the value can sit in one result row
     * beside the unprefixed column.
     */
    public static final String JOINED_TRANSACTION_OOSID = "joined_troosid";
    public static final String JOINED_TRANSACTION_DTS = "joined_dts";
    public static final String JOINED_COMBO_CARBS_CONSUMPTION_OEID = "joined_ccoeid";
    public static final String JOINED_COMBO_CARBS_CONSUMPTION_OOSID = "joined_ccoosid";

}
