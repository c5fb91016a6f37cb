/*
 * Reads the eventPrototype object nested under data.extra of event metadata. It builds the
 * calories prototype that its kEventPrototypeClassName names, either
 * RunKeeperCaloriesEventPrototype or LocalizationCaloriesEventPrototype. A null argument, a
 * missing path, a missing tag or any other tag yields null. The base toHashMap returns null unless
 * a subclass overrides it.
 */
package com.cynevia.darioandroid.database.event.EventPrototype;

import com.google.gson.JsonObject;

import java.util.HashMap;

public abstract  class CaloriesEventPrototype extends EventPrototype {

    public HashMap toHashMap() {
        return null;
    }

    public static CaloriesEventPrototype fromMetadata(JsonObject metadataObject){
        if(metadataObject == null)
            return null;
        JsonObject eventPrototypeObject = null;
        try{
            // A missing level makes getAsJsonObject return null, and the next call in the chain
            // then throws; for example {"data":{}} ends here with null.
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
            else if(className.equals("LocalizationCaloriesEventPrototype")){
                return new LocalizationCaloriesEventPrototype(eventPrototypeObject);
            }

        }
        return  null;


    }
}
