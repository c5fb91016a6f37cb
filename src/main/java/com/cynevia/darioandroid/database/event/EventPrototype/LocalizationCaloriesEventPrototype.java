/*
 * Calories prototype holding a database name, duration, intensity, MET values and creation time.
 * The JSON constructor copies each key only when it is present, so absent numbers stay at zero and
 * absent references at null. The no-arg constructor sets the tag. toHashMap writes the tag, the
 * UID and the stored fields back in a fixed order, and fromMetadata accepts only metadata tagged
 * with this class.
 */
package com.cynevia.darioandroid.database.event.EventPrototype;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class LocalizationCaloriesEventPrototype extends CaloriesEventPrototype {
    public String kCaloriesEventPrototypeDatabaseNameKey;
    public long kCaloriesEventPrototypeDurationKey;
    public int kCaloriesEventPrototypeIntensityKey;
    public Float[] kCaloriesEventPrototypeMETValuesKey;
    public float kCaloriesEventPrototypeCreationDateKey;

    public LocalizationCaloriesEventPrototype(){
        kEventPrototypeClassName = "LocalizationCaloriesEventPrototype";
    }

    public LocalizationCaloriesEventPrototype(JsonObject prototypeJson){
        // Runs first so the tag is set; the JSON's own tag is never read.
        this();

        if(prototypeJson.get("kCaloriesEventPrototypeDatabaseNameKey")!=null)
        kCaloriesEventPrototypeDatabaseNameKey = prototypeJson.get("kCaloriesEventPrototypeDatabaseNameKey").getAsString();

        if(prototypeJson.get("kCaloriesEventPrototypeDurationKey")!=null)
        kCaloriesEventPrototypeDurationKey = prototypeJson.get("kCaloriesEventPrototypeDurationKey").getAsLong();

        if(prototypeJson.get("kCaloriesEventPrototypeIntensityKey")!=null)
        kCaloriesEventPrototypeIntensityKey = prototypeJson.get("kCaloriesEventPrototypeIntensityKey").getAsInt();

        if(prototypeJson.get("kCaloriesEventPrototypeCreationDateKey")!=null)
        kCaloriesEventPrototypeCreationDateKey = prototypeJson.get("kCaloriesEventPrototypeCreationDateKey").getAsFloat();


        // getAsJsonArray returns null when the key is absent, which leaves the array null. Each
        // element is boxed, so [3.5, 8.0] becomes a Float[] of length 2.
        if(prototypeJson.getAsJsonArray("kCaloriesEventPrototypeMETValuesKey")!=null){
        JsonArray array = prototypeJson.getAsJsonArray("kCaloriesEventPrototypeMETValuesKey");
        kCaloriesEventPrototypeMETValuesKey = new Float[array.size()];
        for (int i = 0; i < array.size(); i++) {
            Float element = array.get(i).getAsFloat();
            kCaloriesEventPrototypeMETValuesKey[i] =  element;
        }}

        if(prototypeJson.get("kEventPrototypeUID")!=null)
        kEventPrototypeUID = prototypeJson.get("kEventPrototypeUID").getAsString();

    }

    @Override
    public HashMap toHashMap() {
        // The LinkedHashMap keeps keys in insertion order. The MET array becomes a List view, and
        // a null array stays null.
        LinkedHashMap result = new LinkedHashMap();
        result.put("kEventPrototypeClassName", kEventPrototypeClassName);
        result.put("kEventPrototypeUID", kEventPrototypeUID);
        result.put("kCaloriesEventPrototypeCreationDateKey", kCaloriesEventPrototypeCreationDateKey);
        result.put("kCaloriesEventPrototypeDatabaseNameKey", kCaloriesEventPrototypeDatabaseNameKey);
        result.put("kCaloriesEventPrototypeDurationKey", kCaloriesEventPrototypeDurationKey);
        result.put("kCaloriesEventPrototypeMETValuesKey", kCaloriesEventPrototypeMETValuesKey == null ? null : Arrays.asList(kCaloriesEventPrototypeMETValuesKey));

        return result;
    }



    /**
     * Walks the same path as CaloriesEventPrototype.fromMetadata, but any tag other than
     * LocalizationCaloriesEventPrototype, or no tag at all, returns null.
     */
    public static LocalizationCaloriesEventPrototype fromMetadata(JsonObject metadataObject){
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
            if(className.equals("LocalizationCaloriesEventPrototype")){
                return new LocalizationCaloriesEventPrototype(eventPrototypeObject);
            }

        }
        return  null;


    }
}
