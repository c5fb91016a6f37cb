package com.lorvivel.sync;

import org.json.JSONObject;

/**
 * Subclasses return a new JSONObject to be used as a request body.
 */
public abstract class JsonBody {

    /**
     * Method for preparing (formatting) the body's object into a JSONObject
     *
     * @return a {@link JSONObject} instance that is used
     * as the request's body
     */
    public abstract JSONObject toJson();

}
