package com.cynevia.darioandroid.metadata;

import java.util.ArrayList;

/**
 * The hypo-alert SMS sent for a measurement: recipients, sending time, status and text.
 */
public class MetadataSMS {
    public ArrayList<String> recipients;
    public long sendingTime;
    public String status;
    public String text;

    /** Stored as the status's lowercase value, e.g. "failed". */
    public void setStatusEnum(SmsStatus status) {
        this.status = status == null ? null : status.toString();
    }
}
