/*
 * Holds the fields every event record shares and turns them into a Gson JsonObject. toJson writes
 * the event id, the timestamp in seconds under "dtc", the original-event pair, type and note. It
 * then runs metadata through getMetadataWithTimeZone, which adds the device's time zone under
 * data.extra, and tags the metadata with MetadataDarioEvent.addEventKey. Subclasses call
 * super.toJson first and append their own properties to the returned object. Equality depends only
 * on the database id.
 */
package com.cynevia.darioandroid.database.event;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.cynevia.darioandroid.metadata.MetadataDarioEvent;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DarioEventBase {
    private String type;
    private Long id;
    private Long dts;
    private Long eid;
    private Long sid;
    private Long oosid;
    private Long oeid;
    private String note;
    /**
     * Protected so subclasses can read it directly; toJson replaces it with the
     * time-zone-augmented object, so serializing also changes the event's own metadata.
     */
    protected JsonObject metadata;

    public JsonObject toJson(Long masterAppId) {
        JsonObject ret = new JsonObject();
        ret.addProperty("eid", eid);
        // dts holds milliseconds and integer division turns it into whole seconds, e.g. 1699
        // becomes 1. dts must be set before this call, because unboxing a null Long throws
        // NullPointerException.
        ret.addProperty("dtc", dts / 1000);
        // The pair is written only when both values are set; if either is null, neither key
        // appears.
        if (oosid != null && oeid != null) {
            ret.addProperty("oeid", oeid);
            ret.addProperty("oosid", oosid);
        }
        ret.addProperty("type", type);
        if (note != null) {
            ret.addProperty("note", note);
        }

        // Metadata that was never set starts as a new object, kept on the field; either way the
        // timezone entries are added before it goes into ret.
        metadata = getMetadataWithTimeZone(metadata);
        if (metadata != null) {
            MetadataDarioEvent.addEventKey(metadata, masterAppId, eid);
            ret.add("metadata", metadata);
        }

        return ret;
    }

    /**
     * Changes the given object in place and returns it. A null argument is replaced by a new
     * object carrying "version" 3.
     */
    @NonNull
    public static JsonObject getMetadataWithTimeZone(@Nullable JsonObject metadata) {
        if (metadata == null) {
            metadata = new JsonObject();
            metadata.add("version", new JsonPrimitive(3));
        }
        TimeZone timeZone = TimeZone.getDefault();
        String timezone = timeZone.getID();
        // getRawOffset ignores daylight saving; a zone two hours ahead gives 7200000 ms, written
        // as 7200.
        long timezoneOffset = TimeUnit.MILLISECONDS.toSeconds(timeZone.getRawOffset());

        JsonObject data = getJsonObjectValue(metadata, "data");
        JsonObject extra = getJsonObjectValue(data, "extra");

        extra.addProperty("timezone", timezone);
        extra.addProperty("timezoneOffset", timezoneOffset);

        // A freshly created "data" or "extra" is not attached to its parent until it is added
        // here. Re-adding an existing object just puts it back under the same key.
        data.add("extra", extra);
        metadata.add("data", data);
        return metadata;
    }

    // Returns the object stored under key; a non-object value is wrapped under key + "_old"
    private static JsonObject getJsonObjectValue(JsonObject metadata, String key) {
        JsonObject data;
        JsonElement dataValue = metadata.get(key);
        if (dataValue != null) {
            if (dataValue instanceof JsonObject) {
                data = (JsonObject) dataValue;
            } else {
                data = new JsonObject();
                data.add(key + "_old", dataValue);
            }
        } else {
            data = new JsonObject();
        }
        return data;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEid() {
        return eid;
    }

    public void setEid(Long eid) {
        this.eid = eid;
    }

    public Long getDts() {
        return dts;
    }

    public void setDts(Long dts) {
        this.dts = dts;
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public Long getOeid() {
        return oeid;
    }

    public void setOeid(Long oeid) {
        this.oeid = oeid;
    }

    public Long getOosid() {
        return oosid;
    }

    public void setOosid(Long oosid) {
        this.oosid = oosid;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public JsonObject getMetadata() {
        return metadata;
    }

    public void setMetadata(JsonObject metadata) {
        this.metadata = metadata;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Two events are equal only when this one has a non-null id and both ids match, so an unsaved
     * event is not equal even to itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DarioEventBase && id != null) {
            return id.equals(((DarioEventBase)obj).id);
        } else {
            return false;
        }
    }

    /**
     * DarioEventMeasurement overrides this to return true.
     */
    public boolean isMeasurementEvent() {
        return false;
    }
}
