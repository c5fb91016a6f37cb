package com.cynevia.darioandroid.fragments.registration.signup.tool;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Email and phone that the verification screen receives in its arguments.
 */
public class VerificationLoginDataHolder implements Parcelable {

    private final String email;
    private final String phone;

    public VerificationLoginDataHolder(String email, String phone) {
        this.email = email;
        this.phone = phone;
    }

    protected VerificationLoginDataHolder(Parcel in) {
        email = in.readString();
        phone = in.readString();
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(phone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VerificationLoginDataHolder> CREATOR = new Creator<VerificationLoginDataHolder>() {
        @Override
        public VerificationLoginDataHolder createFromParcel(Parcel in) {
            return new VerificationLoginDataHolder(in);
        }

        @Override
        public VerificationLoginDataHolder[] newArray(int size) {
            return new VerificationLoginDataHolder[size];
        }
    };
}
