/*
 * Callback that receives a localization file as a Gson JsonArray.
 */
package com.cynevia.darioandroid.resource;

import com.google.gson.JsonArray;

public interface IGetLocalizationFileHandler {
    void process(JsonArray file);
}
