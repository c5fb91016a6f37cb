/*
 * Error code and text carried in the error field of response envelopes.
 */
package com.cynevia.darioandroid.rest.model;

import com.google.gson.annotations.Expose;

public class RequestError {
    @Expose
    public int code;
    @Expose
    public String description;
}
