/*
 * Callback that receives the changes as a Gson JsonArray.
 */
package com.cynevia.darioandroid.resource;

import com.google.gson.JsonArray;

public interface IGetChangesHandler {
    void process(JsonArray array);
}
