/*
 * Response envelope whose data field holds a single strip usage record rather than a list.
 */
package com.cynevia.darioandroid.rest.model;

import com.google.gson.annotations.Expose;

public class StripsUsageResponseModel {

    @Expose
    public int status;

    @Expose
    public RequestError error;

    @Expose
    public StripUsageModel data;
}
