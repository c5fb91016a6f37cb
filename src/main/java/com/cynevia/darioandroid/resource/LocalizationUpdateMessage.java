/*
 * Carries a version number and a message text, and can be passed through an Android Parcel.
 * writeToParcel writes the int and then the string, and the private Parcel constructor must read
 * them back in the same order, or the fields get swapped or corrupted. CREATOR is the static field
 * Android looks up to rebuild instances.
 */
package com.cynevia.darioandroid.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalizationUpdateMessage implements Parcelable {
    private int version;
    private String message;

    public static final Parcelable.Creator<LocalizationUpdateMessage> CREATOR
            = new Parcelable.Creator<LocalizationUpdateMessage>() {
        public LocalizationUpdateMessage createFromParcel(Parcel in) {
            return new LocalizationUpdateMessage(in);
        }

        public LocalizationUpdateMessage[] newArray(int size) {
            return new LocalizationUpdateMessage[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeString(message);
    }

    /**
     * Reads in the same order writeToParcel writes: version first, then message.
     */
    private LocalizationUpdateMessage(Parcel in) {
        this.version = in.readInt();
        this.message = in.readString();
    }

    public LocalizationUpdateMessage(int version, String message) {
        this.version = version;
        this.message = message;
    }

    public int getVersion() {
        return version;
    }

    public String getMessage() {
        return message;
    }

}
