/*
 * Envelope for one event's metadata: an event type string, a version, a typed data block whose
 * extra payload class is chosen by T, optional external data references, and an event key.
 * Instances are built by MetadataDarioEventFactory or read back with fromJson. fromJson needs a
 * TypeToken so that Gson knows the concrete extra class. toJson can add sid and eid to its output.
 */
package com.cynevia.darioandroid.metadata;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.cynevia.darioandroid.metadata.externalData.ExternalData;

public class MetadataDarioEvent<T extends MetadataExtra> {
	
    String eventType;
    public  MetadataData<T> data;
    ExternalData[] externalData;
    Integer version;
    /**
     * No method here sets this field. It gets a value only when fromJson reads an eventKey
     * property, such as one written by addEventKey.
     */
    private String eventKey=null;


    public String getEventKey() {
        return eventKey;
    }

    protected MetadataDarioEvent(){

    }
    /**
     * Joins the two ids with a colon; for example, account 12 and id 345 give "12:345".
     */
    public static String makeEventKey(long laccountId,long lId){
        return  (laccountId + ":" + lId );
    }
    /**
     * Adds eventKey to the given object in place and returns that same object. If the object or
     * either id is null, nothing is added.
     */
    public static JsonObject addEventKey(JsonObject jo, Long laccountId, Long lId){
        if(jo!=null && laccountId != null && lId != null) {
            jo.addProperty("eventKey", makeEventKey(laccountId,lId));
        }
        return jo;
    }

    /**
     * Data structure version.
     */

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public MetadataData<T> getData() {
        return data;
    }

    public void setData(MetadataData<T> data) {
        this.data = data;
    }


    @Override
    public String toString() {
        return toJson(null,null).toString();
    }
    public JsonObject toJson() {
        return toJson(null,null);
    }
    /**
     * After the fields are mapped, sid and eid are appended as top-level numeric properties, each
     * only when it is non-null. Gson's defaults leave out null fields such as an absent
     * externalData, and any exception gives an empty JsonObject.
     */
    public JsonObject toJson(Long sid,Long eid) {
        JsonObject result;
        try {
            result = (JsonObject) (new Gson()).toJsonTree(
                    this,
                    new TypeToken<MetadataDarioEvent<T>>() {
                    }.getType());
            if(sid!=null){
                result.addProperty("sid",sid);
            }
            if(eid != null){
                result.addProperty("eid",eid);
            }

        }
            catch(Exception e){
        e.printStackTrace();
        result= new JsonObject();
    }
        return result;
}


    /**
     * Parsing and the cast to JsonObject happen before the try block, so invalid text or a value
     * that is not an object throws to the caller.
     */
    public static <T extends MetadataExtra> MetadataDarioEvent<T> fromJson(String str,final TypeToken<MetadataDarioEvent<T>> tt){
        JsonObject json = (JsonObject) (new JsonParser()).parse(str);
        return fromJson(json,tt);
    }

    /**
     * The caller's TypeToken must name the concrete extra class, for example
     * MetadataDarioEvent<MetadataExtraInsulinIntake>, so that data.extra is built as that
     * subclass. On failure an empty event is returned and no stack trace is printed.
     */
    public static <T extends MetadataExtra> MetadataDarioEvent<T> fromJson(JsonObject json, final TypeToken<MetadataDarioEvent<T>> tt ){
        MetadataDarioEvent<T> result;
        try {
            result = (new Gson()).fromJson(
                    json,
                    tt.getType());
        }
        catch(Exception e){
            result= new MetadataDarioEvent<T>();
        }
        return result;
    }


}
