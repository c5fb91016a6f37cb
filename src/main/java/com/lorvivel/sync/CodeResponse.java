package com.lorvivel.sync;

import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

public final class CodeResponse extends BaseResponseData {

    public String lorvivelId;
    public String code;

    private CodeResponse(Object rawData) {
        super(rawData);
    }

    /**
     * Requires "data.code" and "data.user". Any failure is caught, leaving code null. lorvivelId is
     * null if "user" is missing, or "" if it has no lorvivelId.
     */
    public static CodeResponse parse(final Object rawData) {

        final CodeResponse response = new CodeResponse(rawData);

        if (rawData == null) {
            return response;
        }

        try {
            final JSONObject json = new JSONObject(rawData.toString());
            final JSONObject jsonObject = json.getJSONObject("data");
            response.code = jsonObject.getString("code");
            response.lorvivelId = jsonObject.getJSONObject("user").optString("lorvivelId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

}
