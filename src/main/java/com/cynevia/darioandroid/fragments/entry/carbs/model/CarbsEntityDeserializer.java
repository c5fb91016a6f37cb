/*
 * Converts CarbsEntity trees to and from Gson JSON, choosing for each node between plain
 * CarbsEntity and FatSecretCarbsEntity by its kEventPrototypeClassName value. Each node is mapped
 * by a separate Gson that does not have this adapter registered. Its children are then handled by
 * recursing through this class, so every child gets its own type choice. Before a FatSecret node
 * is read, its servings JSON is reshaped in place so that a lone serving object becomes a
 * one-element array.
 */
package com.cynevia.darioandroid.fragments.entry.carbs.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.cynevia.darioandroid.fragments.entry.carbs.CarbsConversionTools;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CarbsEntityDeserializer implements JsonSerializer<CarbsEntity>, JsonDeserializer<CarbsEntity> {
    private static final String CHILDREN_KEY = "kCarbsEventPrototypeChildrenKey";
    private static final String CLASS_NAME_KEY = "kEventPrototypeClassName";
    /**
     * Class name that selects FatSecretCarbsEntity. deserialize compares it ignoring case;
     * serialize compares it exactly.
     */
    private static final String FAT_SECRET_IDENTIFIER_KEY = "FatSecretCarbsEventPrototype";

    @Override
    public CarbsEntity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();

        final String className = getClassNameFromJson(jsonObject);

        Type carbsObjectClass;
        // A fresh Gson without this adapter, so the reflective pass below does not recurse back
        // here. That pass also parses the children field in the plain way, and that result is
        // overwritten later.
        final Gson gson = new GsonBuilder().registerTypeAdapter(ServingDetailsBase.class, new ServingDetailsBase.DataDeserializer()).create();
        if (className.equalsIgnoreCase(FAT_SECRET_IDENTIFIER_KEY)) {
            carbsObjectClass =
                    new TypeToken<FatSecretCarbsEntity>() {
                    }.getType();
            // Must run before fromJson. It edits jsonObject, which is the same tree as json, so
            // the parse sees the array form and the caller's tree keeps the change.
            convertServingToArrayInJsonIfItsAObject(jsonObject);
        } else {
            carbsObjectClass =
                    new TypeToken<CarbsEntity>() {
                    }.getType();
        }

        CarbsEntity carbsEntity = gson.fromJson(json, carbsObjectClass);


        List<CarbsEntity> childrenList = new ArrayList<>();
        // Each child goes through this method rather than the plain Gson, so a FatSecret child
        // under a plain parent still becomes a FatSecretCarbsEntity.
        if (jsonObject.has(CHILDREN_KEY)) {
            JsonArray childrenJsonArray = jsonObject.getAsJsonArray(CHILDREN_KEY);

            for (int i = 0; i < childrenJsonArray.size(); i++) {
                CarbsEntity childEntity = deserialize(childrenJsonArray.get(i).getAsJsonObject(), carbsObjectClass, context);
                childrenList.add(childEntity);
            }
        }
        // Replaces the reflectively parsed children. With no children key, the entity gets an
        // empty list, never null.
        carbsEntity.setkCarbsEventPrototypeChildrenKey(childrenList);
        return carbsEntity;
    }

    /**
     * Normalizes kFatSecretCarbsEventPrototypeFoodKey.food_details.food.servings.serving to an
     * array. JSON such as serving: {…} becomes serving: [{…}], and an existing array is left
     * alone.
     */
    private void convertServingToArrayInJsonIfItsAObject(JsonObject jsonObject) {
        if (jsonObject.has("kFatSecretCarbsEventPrototypeFoodKey")
                && jsonObject.getAsJsonObject("kFatSecretCarbsEventPrototypeFoodKey").has("food_details")
                && jsonObject.getAsJsonObject("kFatSecretCarbsEventPrototypeFoodKey").getAsJsonObject("food_details").has("food")
                && jsonObject.getAsJsonObject("kFatSecretCarbsEventPrototypeFoodKey").getAsJsonObject("food_details").getAsJsonObject("food").has("servings")
                && jsonObject.getAsJsonObject("kFatSecretCarbsEventPrototypeFoodKey").getAsJsonObject("food_details").getAsJsonObject("food").getAsJsonObject("servings").has("serving")) {
            JsonObject servingJsonObject;
            // On a cast or parse failure it logs and returns, leaving the JSON unchanged.
            try {
                servingJsonObject = jsonObject
                        .getAsJsonObject("kFatSecretCarbsEventPrototypeFoodKey")
                        .getAsJsonObject("food_details")
                        .getAsJsonObject("food")
                        .getAsJsonObject("servings");
            } catch (ClassCastException | JsonParseException exception) {
                DarioUtils.logE("fatSecretServing.isJsonObject()");
                return;
            }
            JsonElement servingToConvert = servingJsonObject.get("serving");

            if(servingToConvert.isJsonObject()){
                        JsonObject serving = servingToConvert.getAsJsonObject();
                        servingJsonObject.remove("serving");
                        JsonArray servingJsonArrayToAddInstead = new JsonArray();
                        servingJsonArrayToAddInstead.add(serving);
                        servingJsonObject.add("serving",servingJsonArrayToAddInstead);
                    }

        } else {
            // Input without the full FatSecret path is only logged and then parsed as it is.
            DarioUtils.log("missing property of FAT secret in " + jsonObject.toString());
        }
    }

    private String getClassNameFromJson(JsonObject jsonObject) {
        // Without the key the name is empty, and the node is treated as a plain CarbsEntity.
        return jsonObject.has(CLASS_NAME_KEY) ? jsonObject.get(CLASS_NAME_KEY).getAsString() : "";
    }

    @Override
    public JsonElement serialize(CarbsEntity src, Type typeOfSrc, JsonSerializationContext context) {
        GsonBuilder gSonBuilder = new GsonBuilder();
        CarbsConversionTools.setGsonBuilderPolicies(gSonBuilder);

        final Gson gson = gSonBuilder.registerTypeAdapter(ServingDetailsBase.class, new ServingDetailsBase.DataDeserializer()).create();
        final Type carbsObjectClass;
        if (FAT_SECRET_IDENTIFIER_KEY.equals(src.getKEventPrototypeClassName())) {
            carbsObjectClass =
                    new TypeToken<FatSecretCarbsEntity>() {
                    }.getType();
        } else {
            carbsObjectClass =
                    new TypeToken<CarbsEntity>() {
                    }.getType();
        }

        JsonObject jsonObject = (JsonObject) gson.toJsonTree(src, carbsObjectClass);

        final List<CarbsEntity> kCarbsEventPrototypeChildrenKey = src.getkCarbsEventPrototypeChildrenKey();
        // A null or empty list leaves whatever the reflective pass wrote for the children key.
        if (kCarbsEventPrototypeChildrenKey != null && kCarbsEventPrototypeChildrenKey.size() > 0) {
            final JsonArray childrenJsonArray = new JsonArray();

            for (CarbsEntity entity : kCarbsEventPrototypeChildrenKey) {
                // Recursing lets each child choose its own type by its own class name; the passed
                // type is ignored.
                childrenJsonArray.add((JsonObject) serialize(entity, carbsObjectClass, context));
            }

            // add replaces the children member from the reflective pass with the rebuilt array.
            jsonObject.add(CHILDREN_KEY, childrenJsonArray);
        }

        return jsonObject;
    }
}
