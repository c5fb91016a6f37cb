package com.cynevia.darioandroid.communication;

/**
 * Reply of the region finder: result holds the region of the meter's serial number.
 */
public class RegionApiResponse extends BaseDarioServerResponse {
    private String result;

    public String getResult() {
        return result;
    }
}
