/*
 * Payload for glucose measurements: the user's range settings, plus a hypo alert record that the
 * factory adds only when told an alert occurred.
 */
package com.cynevia.darioandroid.metadata;

public class MetadataExtraGlucoseMeasurement extends MetadataExtra {

    MetadataRanges ranges;
    public MetadataHypoAlert hypoAlert;


    protected MetadataExtraGlucoseMeasurement() {
    }

    public MetadataRanges getMetadataRanges() {
        return ranges;
    }



}
