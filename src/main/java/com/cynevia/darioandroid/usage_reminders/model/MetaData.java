/*
 * Gson-mapped holder for a reminder's meta_data object: an embedded JSON text kept as a string,
 * plus a message key, both exposed through plain accessors.
 */
package com.cynevia.darioandroid.usage_reminders.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MetaData {
    /**
     * json as string
     */
    @SerializedName("json")
    @Expose
    private String json;
    /**
     * msg key
     */
    @SerializedName("msg_key")
    @Expose
    private String msgKey;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getMsgKey() {
        return msgKey;
    }

    public void setMsgKey(String msgKey) {
        this.msgKey = msgKey;
    }

}
