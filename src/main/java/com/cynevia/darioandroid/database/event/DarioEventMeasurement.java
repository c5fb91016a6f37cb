/*
 * Base for events that can belong to a transaction; it holds a transaction id, a pair of JSON-side
 * transaction ids and a transaction timestamp. toJson appends "troosid" and "troeid", each only
 * when set, and isMeasurementEvent reports true.
 */
package com.cynevia.darioandroid.database.event;

import com.google.gson.JsonObject;

public class DarioEventMeasurement extends DarioEventBase {
    /**
     * Held for callers only; toJson does not write it.
     */
    private Long trid; // transaction ID
    private Long jsonTroosid;
    private Long jsonTroeid;
    private Long transactionDts;

    public DarioEventMeasurement() {
        super();
    }

    @Override
    public JsonObject toJson(Long masterAppId) {
        JsonObject ret = super.toJson(masterAppId);

        // Each id is written independently of the other.
        if (jsonTroosid != null) {
            ret.addProperty("troosid", jsonTroosid);
        }
        if (jsonTroeid != null) {
            ret.addProperty("troeid", jsonTroeid);
        }

        return ret;
    }

    public Long getTrid() {
        return trid;
    }

    public void setTrid(Long trid) {
        this.trid = trid;
    }

    public Long getJsonTroosid() {
        return jsonTroosid;
    }

    public void setJsonTroosid(Long jsonTroosid) {
        this.jsonTroosid = jsonTroosid;
    }

    public Long getJsonTroeid() {
        return jsonTroeid;
    }

    public void setJsonTroeid(Long jsonTroeid) {
        this.jsonTroeid = jsonTroeid;
    }

    /**
     * Falls back step by step: transactionDts if set, otherwise the event's own dts, otherwise -1.
     * For example, a null transactionDts with dts 5000 gives 5000.
     */
    public Long getCheckedTransactionDts() {
        if (transactionDts == null) {
            return getDts() != null ? getDts() : -1;
        }
        return transactionDts;
    }

    public Long getTransactionDts() {
        return transactionDts;
    }

    public void setTransactionDts(Long transactionDts) {
        this.transactionDts = transactionDts;
    }

    @Override
    public boolean isMeasurementEvent() {
        return true;
    }
}
