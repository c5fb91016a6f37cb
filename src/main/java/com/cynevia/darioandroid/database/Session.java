/*
 * Holds one session row: the local id, original session id, next id and a full flag. toJson
 * serialises all four, while getContentValues gives only osid, nextId and isFull for a database
 * write, so id is not part of the written values.
 */
package com.cynevia.darioandroid.database;

import android.content.ContentValues;

import com.google.gson.JsonObject;

public class Session {
    private Long id;
    private Long osid;//original session id
    private Long nextId;
    private Boolean isFull;

    public JsonObject toJson(){
        JsonObject eventJson = new JsonObject();
        eventJson.addProperty(EventLogValuesProvider.ID, id);
        eventJson.addProperty(EventLogValuesProvider.OSID, osid);
        // nextId goes out under the closeId key, matching getCloseId, while the database column is
        // nextId.
        eventJson.addProperty(EventLogValuesProvider.CLOSE_ID, nextId);
        eventJson.addProperty(EventLogValuesProvider.IS_FULL, isFull);

        return eventJson;
    }



    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOsid() {
        return osid;
    }

    public void setOsid(Long osid) {
        this.osid = osid;
    }

    public void setNextId(Long nextId) {
        this.nextId = nextId;
    }

    public Long getCloseId() {
        return nextId;
    }

    public void setIsFull(Boolean isFull) {
        this.isFull = isFull;
    }


    /**
     * Package-private, so only classes in this package build rows; null fields are put as null
     * values.
     */
    ContentValues getContentValues(){
        ContentValues mVal = new ContentValues();

        mVal.put(EventLogValuesProvider.NEXT_ID, nextId);
        mVal.put(EventLogValuesProvider.OSID, osid);
        mVal.put(EventLogValuesProvider.IS_FULL, isFull);
        return mVal;
    }

}
