package com.cynevia.darioandroid.communication;

import com.cynevia.darioandroid.response.data.ErrorResponseComponent;

/**
 * Common part of the backend's JSON replies: the HTTP-like status and, on failure, the error.
 */
public class BaseDarioServerResponse {
    protected Integer status;
    protected ErrorResponseComponent error;

    public Integer getStatus() {
        return status;
    }

    public ErrorResponseComponent getError() {
        return error;
    }
}
