package com.cynevia.darioandroid.metadata;

/**
 * Built only together with an alert level; sms stays null unless the factory received SMS
 * metadata.
 */
public class MetadataHypoAlert {

    // Alert level
    Float alertLevel;
    // SMS generated
    public MetadataSMS sms=null;

    protected MetadataHypoAlert(){

    }

}
