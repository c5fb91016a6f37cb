package com.cynevia.darioandroid.metadata;

import com.google.gson.annotations.SerializedName;

/**
 * The SerializedName values pin the JSON keys, so renaming a field keeps the output keys
 * unchanged.
 */
public final class MetadataExtraUnsupportedDevice extends MetadataExtra {

    @SerializedName("appVersion")
    String appVersion;                      // version of the app used

    @SerializedName("deviceId")
    String deviceId;                        // id of the unsupported device

    @SerializedName("deviceModel")
    String deviceModel;                     // model of the unsupported device

    public MetadataExtraUnsupportedDevice(String appVersion, String deviceId, String deviceModel) {
        this.appVersion = appVersion;
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
    }
}
