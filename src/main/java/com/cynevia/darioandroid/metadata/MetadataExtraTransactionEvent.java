/*
 * Payload for transaction events, holding a list of tag strings set by the factory.
 */
package com.cynevia.darioandroid.metadata;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MetadataExtraTransactionEvent extends MetadataExtra {

    /**
     * Written to and read from JSON under the key tags, not under the field name tagsArray.
     */
    @SerializedName("tags")
    ArrayList<String> tagsArray;

    protected MetadataExtraTransactionEvent() {
    }

    public ArrayList<String> getTagsArray() {
        return tagsArray;
    }
 }
