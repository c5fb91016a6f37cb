/*
 * Carries the credentials, status and locale returned by an auth call, and moves them between
 * Android components as a Parcelable. writeToParcel flattens all eight fields into one string
 * array. The Parcel constructor reads them back by position, so both must keep the same order.
 */
package com.cynevia.darioandroid.fatsecret.responses;

import android.os.Parcel;
import android.os.Parcelable;

public class FatsecretResponse implements Parcelable {
    public String fat_auth_token;
    public String fat_auth_secret;
    public String fat_consumer_key;
    public String fat_shared_secret;
    public String midnightGMT;
    /**
     * These defaults are overwritten when the object is rebuilt from a parcel.
     */
    public String region = "en";
    public String language = "en-US";
    public static final String KEY = "FatsecretResponse_KEY";
    public int status;

    public FatsecretResponse(Parcel in) {
        // Sized to match the eight strings that writeToParcel writes.
        String[] data = new String[8];

        in.readStringArray(data);
        fat_auth_secret = data[0];
        fat_auth_token = data[1];
        fat_consumer_key = data[2];
        fat_shared_secret = data[3];
        midnightGMT = data[4];
        region = data[5];
        language = data[6];
        // Status travels as text: for example, 200 is written as "200" and parsed back to 200.
        status = Integer.parseInt(data[7]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Region and language are not checked here. Only the status must equal 200, and the five
     * credential fields must be non-null.
     */
    public boolean isValid(){
        if (status != 200) {
            return false;
        }

        if (fat_auth_secret == null || fat_auth_token == null || fat_consumer_key == null || fat_shared_secret == null || midnightGMT == null) {
            return false;
        }

        return true;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] {this.fat_auth_secret, this.fat_auth_token, this.fat_consumer_key, this.fat_shared_secret, this.midnightGMT, this.region, this.language, Integer.toString(this.status)});
    }

    public static final Parcelable.Creator<FatsecretResponse> CREATOR
            = new Parcelable.Creator<FatsecretResponse>() {
        public FatsecretResponse createFromParcel(Parcel in) {
            return new FatsecretResponse(in);
        }

        public FatsecretResponse[] newArray(int size) {
            return new FatsecretResponse[size];
        }
    };
}
