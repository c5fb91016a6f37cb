/*
 * Payload for insulin intake events, holding a free-form insulin type string.
 */
package com.cynevia.darioandroid.metadata;

public class MetadataExtraInsulinIntake extends MetadataExtra {
    public String insulinType;
}
