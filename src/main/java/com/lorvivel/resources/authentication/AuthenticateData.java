package com.lorvivel.resources.authentication;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What a phone authentication yields: the app's access token, the user id and the permissions
 * the user granted. Sent back to the client in an intent.
 */
public class AuthenticateData implements Parcelable {

    private final String accessToken;
    private final String lorvivelUserId;
    private final ArrayList<String> permissions;

    public AuthenticateData(String accessToken, String lorvivelUserId, ArrayList<String> permissions) {
        this.accessToken = accessToken;
        this.lorvivelUserId = lorvivelUserId;
        this.permissions = permissions;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getLorvivelUserId() {
        return lorvivelUserId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken);
        dest.writeString(lorvivelUserId);
        dest.writeStringList(permissions);
    }

    public static final Creator<AuthenticateData> CREATOR = new Creator<AuthenticateData>() {
        @Override
        public AuthenticateData createFromParcel(Parcel in) {
            return new AuthenticateData(in.readString(), in.readString(), in.createStringArrayList());
        }

        @Override
        public AuthenticateData[] newArray(int size) {
            return new AuthenticateData[size];
        }
    };
}
