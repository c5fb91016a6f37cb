/*
 * Calories prototype built from a RunKeeper activity: a type string, a creation time and a nested
 * activity record. The JSON constructor sets the tag and copies the scalar keys when they are
 * present. It maps kRunKeeperActivityDictionaryKey onto RunKeeperActivity with a plain Gson.
 * fromMetadata walks data.extra.eventPrototype and builds an instance only when the tag matches
 * this class.
 */
package com.cynevia.darioandroid.database.event.EventPrototype;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class RunKeeperCaloriesEventPrototype extends CaloriesEventPrototype {
    public String kRunKeeperActivityTypeKey;
    public RunKeeperActivity kRunKeeperActivityDictionaryKey;
    public float kCaloriesEventPrototypeCreationDateKey;

    public RunKeeperCaloriesEventPrototype(){
        kEventPrototypeClassName = "RunKeeperCaloriesEventPrototype";
    }

    public RunKeeperCaloriesEventPrototype(JsonObject prototypeJson){
        this();

        JsonElement creationDate = prototypeJson.get("kCaloriesEventPrototypeCreationDateKey");
        if(creationDate!=null)
            kCaloriesEventPrototypeCreationDateKey = creationDate.getAsFloat();

        JsonElement activityType = prototypeJson.get("kRunKeeperActivityTypeKey");
        if(activityType!=null)
            kRunKeeperActivityTypeKey = activityType.getAsString();

        JsonElement uid = prototypeJson.get("kEventPrototypeUID");
        if(uid!=null)
            kEventPrototypeUID = uid.getAsString();

        Gson gSon = new Gson();
        // Gson returns null for a missing element, so an absent activity key leaves the field
        // null, and unknown keys inside the activity are ignored.
        kRunKeeperActivityDictionaryKey = gSon.fromJson(prototypeJson.get("kRunKeeperActivityDictionaryKey"), RunKeeperActivity.class);
    }

    /**
     * The field names must match the activity JSON keys, because Gson maps fields by name.
     */
    public static class RunKeeperActivity{
        public float duration;
        public boolean has_path;
        public float total_distance;
        public String start_time;
        public String type;
        public float total_calories;
        public String uri;
        public String source;
    }

    /**
     * Returns null for a null argument, a broken path, a missing tag or any other tag.
     */
    public static RunKeeperCaloriesEventPrototype fromMetadata(JsonObject metadataObject){
        if(metadataObject == null)
            return null;
        JsonObject eventPrototypeObject = null;
        try{
            eventPrototypeObject = metadataObject.getAsJsonObject("data").getAsJsonObject("extra").getAsJsonObject("eventPrototype");
        }
        catch(Exception e){
            return null;
        }
        if(eventPrototypeObject!=null && eventPrototypeObject.has("kEventPrototypeClassName")){
            String className= eventPrototypeObject.get("kEventPrototypeClassName").getAsString();
            if(className.equals("RunKeeperCaloriesEventPrototype")){
                return new RunKeeperCaloriesEventPrototype(eventPrototypeObject);
            }

        }
        return  null;


    }
}
