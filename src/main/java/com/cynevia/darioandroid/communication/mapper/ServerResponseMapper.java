/*
 * Turns raw server JSON text into Gson values. The two data mappers parse the body, require a
 * top-level "data" member and return it as an object or a primitive. The error mapper instead
 * binds the whole text to BaseDarioServerResponse through Gson. Each call builds a fresh parser or
 * Gson instance and shares no state.
 */
package com.cynevia.darioandroid.communication.mapper;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.cynevia.darioandroid.communication.BaseDarioServerResponse;

public class ServerResponseMapper {
    public static JsonObject MapServerResponseToJsonDataObject(String response) throws JsonParseException {
        JsonObject returnVal;

        JsonObject body = getDataAsJsonObject(response);

        // If "data" is present but is not a JSON object, the cast inside getAsJsonObject throws
        // ClassCastException instead of returning null.
        returnVal = body.getAsJsonObject("data");
        return returnVal;
    }

    public static JsonPrimitive MapServerResponseToJsonDataPrimitive(String response) throws JsonParseException {
        JsonPrimitive returnVal;

        JsonObject body = getDataAsJsonObject(response);

        // When "data" is an object or array, getAsJsonPrimitive fails with ClassCastException, so
        // this mapper only fits scalar payloads.
        returnVal = body.getAsJsonPrimitive("data");
        return returnVal;
    }

    @NonNull
    private static JsonObject getDataAsJsonObject(String response) {
        JsonObject returnVal;
        JsonParser jsonParser = new JsonParser();
        // The cast assumes the top level is an object, so a top-level array fails with
        // ClassCastException before the "data" check runs.
        returnVal = (JsonObject) jsonParser.parse(response);

        if (!returnVal.has("data"))
            throw new JsonParseException("no data object in json");
        return returnVal;
    }

    public static BaseDarioServerResponse MapServerErrorToObject(String response) throws JsonParseException {
        BaseDarioServerResponse returnVal;
        Gson gson = new Gson();

        returnVal = gson.fromJson(response, BaseDarioServerResponse.class);

        return returnVal;
    }
}
