package com.cynevia.darioandroid.metadata;

/**
 * The client platform; toString gives the lowercase value, e.g. ANDROID gives "android".
 */
public enum Platform {
    ANDROID("android");

    private final String value;

    Platform(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
