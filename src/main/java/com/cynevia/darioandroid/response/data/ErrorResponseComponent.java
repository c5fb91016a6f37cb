package com.cynevia.darioandroid.response.data;

/**
 * The error part of a backend reply.
 */
public class ErrorResponseComponent {
    public int code;
    public String description;

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
