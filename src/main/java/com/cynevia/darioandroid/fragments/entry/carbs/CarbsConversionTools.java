/*
 * Builds Gson instances for CarbsEntity and turns an entity into a key-value map by way of a JSON
 * tree. getSpecialCarbGsonForCarbsEntity applies the shared builder policies and registers the
 * custom CarbsEntity adapter, and convertEntityToMap serializes with whatever Gson it is given.
 */
package com.cynevia.darioandroid.fragments.entry.carbs;

import android.support.annotation.NonNull;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynevia.darioandroid.fragments.entry.carbs.model.CarbsEntity;
import com.cynevia.darioandroid.fragments.entry.carbs.model.CarbsEntityDeserializer;
import com.cynevia.darioandroid.utils.JsonUtils;

import java.util.HashMap;

public final class CarbsConversionTools {


    @NonNull
    public static Gson getSpecialCarbGsonForCarbsEntity() {
        GsonBuilder builderNoModifyDates = new GsonBuilder();
        CarbsConversionTools.setGsonBuilderPolicies(builderNoModifyDates);
        builderNoModifyDates.registerTypeAdapter(CarbsEntity.class, new CarbsEntityDeserializer());
        return builderNoModifyDates.create();
    }

    public static HashMap<String, Object> convertEntityToMap(CarbsEntity carbsEntity, Gson gson) {
        // Passing a Gson built with setGsonBuilderPolicies keeps only @Expose fields in the
        // resulting map, keyed by their Java field names.
        JsonElement carbEventJSON = gson.toJsonTree(carbsEntity);
        JsonObject foodEventAsJSONObject = carbEventJSON.getAsJsonObject();
        return JsonUtils.jsonToMap(foodEventAsJSONObject);
    }

    public static void setGsonBuilderPolicies(GsonBuilder gsonBuilder) {
        // Fields lacking @Expose are left out when reading and writing, and IDENTITY keeps each
        // JSON key equal to its field name.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
    }

}
