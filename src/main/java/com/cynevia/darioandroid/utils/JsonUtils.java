/*
 * Converts between JSON and Java values with Gson. A generic helper reads a typed object from a
 * stream and writes one to a file. A recursive walk turns a JsonObject into nested ordered maps
 * and lists. Two string scanners pull a number, or a two-number array, for a key straight out of
 * raw JSON text, and a JSON round-trip makes deep copies. The map walk shares one static counter
 * between its two recursive methods, and only jsonToMap resets it.
 */
package com.cynevia.darioandroid.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonUtils {


    public static class JsonParseUtils<P> {

        public P readJsonFromFile(InputStream inStream, Type desiredClass, GsonBuilder gsonBuilder){

            Gson gson;
            if (gsonBuilder == null){
                gsonBuilder = new GsonBuilder();
            }
            // Reading honours only fields marked with @Expose. GsonBuilder methods return the same
            // builder, so a builder passed in by the caller keeps this setting afterwards.
            gson  = gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();
            try {
                return gson.fromJson(new BufferedReader(new InputStreamReader(inStream, "UTF-8")), desiredClass);
            } catch (Exception e) {
                DarioUtils.logException("exception in parsing json ", e.getCause());
                return null;
            } finally{
                try {
                    inStream.close();
                } catch (IOException e) {
                    DarioUtils.logException("exception in AllowedDevicesInRegionFromFirebase: ", e.getCause());
                }
            }

        }

        public boolean writeToJsonFile(File yourFile, Type desiredClass, GsonBuilder gsonBuilder, P p){

            Gson gson;
            if (gsonBuilder == null){
                gsonBuilder = new GsonBuilder();
            }
            // Unlike reading, writing adds no @Expose filter.
            gson  = gsonBuilder.create();

            try (FileWriter writer = new FileWriter(yourFile)) {
                gson.toJson(p, desiredClass, gson.newJsonWriter(writer));
                return true;
            } catch (IOException e) {
                DarioUtils.logException("cant save file " + yourFile.getName(), e);
                return false;
            }

        }

    }

    /**
     * Caps the number of toMap calls in one conversion, not the nesting depth.
     */
    private static final int MAX_RECURSION = 100;
    private static int recursionCounter = 0;


    public static LinkedHashMap<String, Object> jsonToMap(JsonObject json) {

        LinkedHashMap<String, Object> jsonMap = new LinkedHashMap<String, Object>();

        if (json != null) {
            jsonMap = toMap(json);
        }

        recursionCounter = 0;

        return jsonMap;
    }

    private static LinkedHashMap<String, Object> toMap(JsonObject object) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

        // The counter rises before the check, so the 100th map entered, and every later one, comes
        // back empty. For example, an object holding 150 sibling objects gets its first 98 filled
        // and the rest empty.
        recursionCounter++;
        if (recursionCounter >= MAX_RECURSION) {
            return map;
        }

        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            String key = entry.getKey();
            Object value = object.get(key);

            if (value instanceof JsonArray) {
                value = toList((JsonArray) value);
            }

            else if (value instanceof JsonObject) {
                value = toMap((JsonObject) value);
            }
            else if(value instanceof JsonPrimitive) {
                JsonPrimitive p = (JsonPrimitive) value;
                if(p.isString()){
                    value = p.getAsString();
                }
                else {
                    value = String.valueOf(value);
                }
            }
            map.put(key, value);
        }
        return map;
    }

    private static List<Object> toList(JsonArray array) {
        List<Object> list = new ArrayList<Object>();

        // Does not increment the counter. Primitives in arrays stay JsonElement values, unlike in
        // toMap.
        if (recursionCounter >= MAX_RECURSION) {
            return list;
        }

        for (int i = 0; i < array.size(); i++) {
            Object value = array.get(i);

            if (value instanceof JsonArray) {
                value = toList((JsonArray) value);
            }

            else if (value instanceof JsonObject) {
                value = toMap((JsonObject) value);
            }
            list.add(value);
        }
        return list;
    }

    public static Float getJsonProperty(String jsonString, String option){
        Float optionValue = 0.0f;

        // Expects the quoted key followed directly by a colon, so the value starts
        // option.length()+3 after it. The value is read up to the next comma or closing brace,
        // whichever comes first. For {"a":1.5,"b":2} and option a, the key is at 1 and the value
        // starts at 5; the comma comes first, so 1.5 is returned. A missing key gives 0, and
        // non-numeric text makes parseFloat throw.
        int indexes = jsonString.indexOf("\"" + option +"\"" );
        if(indexes == -1)
            return 0.0f;
        String substring = jsonString.substring(indexes + option.length() + 3);
        String asString = substring.substring(0, substring.indexOf(",") == -1 || substring.indexOf(",") > substring.indexOf("}") ? substring.indexOf("}") : substring.indexOf(","));
        optionValue = Float.parseFloat(asString);
        return optionValue;

    }

    public static ArrayList<Float> getJsonArray(String jsonString, String option){
        if(jsonString == null)
            return null;

        ArrayList<Float> optionValue = new ArrayList<>();

        // find string in json
        int indexes = jsonString.indexOf("\"" + option + "\"");
        if(indexes == -1)
            return null;

        // if found in json string, cut after the key, remove "", and take just the part that was not digested
        String substring = jsonString.substring(indexes + option.length() + 4).replace("\"", "");

        // find ] char (array end)
        int closeRect = substring.indexOf("]");
        if(closeRect == -1)
            return null;

        // cut the last part of array
        substring = substring.substring(0, closeRect);

        // find comma (distinguish between elements)
        int comma = substring.indexOf(",");
        if(comma == -1)
            return null;

        // get just the first part of array and save it as float
        Float f1 = Float.parseFloat(substring.substring(0, comma));

        // get just the second part of array and parse it as float
        Float f2 = Float.parseFloat(substring.substring(comma+1));

        // add both to array
        optionValue.add(f1); optionValue.add(f2);
        return optionValue;

    }

    // Gson that only handles fields marked with @Expose
    public static Gson getGsonThatNeedsExposeAnnotation(){
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    /**
     * Returns the value of the given key as a string, or null if the key does not exist.
     */
    public static String getJsonValueAsStringOrNullIfItDoesntExist(JsonObject jsonObject, String value) {
        if (jsonObject.has(value) && jsonObject.isJsonObject()) {
            return jsonObject.get(value).getAsString();
        }
        return null;
    }

    //Create a deep copy of the object
    public static <T> T deepCopy(T object, Class<T> clazz) {
        try {
            Gson gson = new Gson();
            // Uses a default Gson, so @Expose is ignored. Any failure prints the stack trace and
            // returns null.
            String jsonObject = gson.toJson(object,clazz);
            return gson.fromJson(jsonObject,clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
