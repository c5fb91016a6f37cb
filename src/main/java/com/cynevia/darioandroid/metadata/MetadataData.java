package com.cynevia.darioandroid.metadata;

/**
 * The data part of an event's metadata: its structure version, the measured value, if any, and
 * the extra of type T.
 */
public class MetadataData<T extends MetadataExtra> {
    Integer version;
    Float value;
    public T extra;

    public T getExtra() {
        return extra;
    }
}
