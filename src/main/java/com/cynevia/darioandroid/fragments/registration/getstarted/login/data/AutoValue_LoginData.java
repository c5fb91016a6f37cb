/*
 * Final LoginData that adds Android Parcel support on top of the values held by its superclass.
 * writeToParcel emits each optional string as an int flag, followed by the string when present,
 * and then the method as a Serializable. CREATOR reads back in exactly that order, so the two must
 * change together, and describeContents reports no special objects.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_LoginData extends $AutoValue_LoginData {

    AutoValue_LoginData(String email, String password, String diabetesType, String name, String phoneNumber, LoginMethods method) {
        super(email, password, diabetesType, name, phoneNumber, method);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flag 1 means null and no string follows; flag 0 means a string follows. Example: a null
        // email and password "x" write 1, then 0, then "x".
        if (email() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(email());
        }
        if (password() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(password());
        }
        if (diabetesType() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(diabetesType());
        }
        if (name() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(name());
        }
        if (phoneNumber() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(phoneNumber());
        }
        dest.writeSerializable(method());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AutoValue_LoginData> CREATOR = new Parcelable.Creator<AutoValue_LoginData>() {
        @Override
        public AutoValue_LoginData createFromParcel(Parcel in) {
            // Java evaluates these arguments left to right, so each readInt pairs with the
            // readString right after it, matching the write order. A string is read only when its
            // flag is 0.
            return new AutoValue_LoginData(
                    in.readInt() == 0 ? in.readString() : null,
                    in.readInt() == 0 ? in.readString() : null,
                    in.readInt() == 0 ? in.readString() : null,
                    in.readInt() == 0 ? in.readString() : null,
                    in.readInt() == 0 ? in.readString() : null,
                    (LoginMethods) in.readSerializable()
            );
        }

        @Override
        public AutoValue_LoginData[] newArray(int size) {
            return new AutoValue_LoginData[size];
        }
    };
}
