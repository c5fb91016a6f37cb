/*
 * Generic response envelope holding a numeric status, an error object and a payload of type T;
 * subclasses fix T by extending it with a concrete type.
 */
package com.cynevia.darioandroid.rest.model;

import com.google.gson.annotations.Expose;

public class BaseResponseModel<T> {
    @Expose
    public int status;
    @Expose
    public RequestError error;
    @Expose
    public T data;

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "{" +
                "status=" + status +
                ", error=" + error +
                ", data=" + data +
                '}';
    }
}
