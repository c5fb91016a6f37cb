package com.lorvivel.resources.insights;

import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

/**
 * The user's summary of one day: the reply's "data" object.
 */
public class DailySummaryData extends BaseResponseData {

    public JSONObject data;

    private DailySummaryData(JSONObject response) {
        super(response);
    }

    public static DailySummaryData fromJson(JSONObject response) {
        DailySummaryData summary = new DailySummaryData(response);
        summary.data = response.optJSONObject("data");
        return summary;
    }
}
