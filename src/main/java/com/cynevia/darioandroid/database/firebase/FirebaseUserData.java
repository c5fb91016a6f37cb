/*
 * Holds the Firebase sign-in email, password and id that Gson fills from a JSON object;
 * FirebaseDatabaseManager reads the email and password from it to sign in.
 */
package com.cynevia.darioandroid.database.firebase;

import com.google.gson.annotations.SerializedName;

public class FirebaseUserData {

    /**
     * Each field is bound to the JSON key named in its SerializedName annotation, and a missing
     * key leaves that field null.
     */
    @SerializedName("firebase_email")
    private String firebase_email;
    @SerializedName("firebase_password")
    private String firebase_password;
    @SerializedName("firebase_id")
    private String firebase_id;

    /**
     * Allows an instance to be built directly with all three values.
     */
    public FirebaseUserData(String firebase_email, String firebase_password, String firebase_id) {
        this.firebase_email = firebase_email;
        this.firebase_password = firebase_password;
        this.firebase_id = firebase_id;
    }

    public String getFirebase_email() {
        return firebase_email;
    }

    public String getFirebase_password() {
        return firebase_password;
    }

    public String getFirebase_id() {
        return firebase_id;
    }

    @Override
    public String toString() {
        return "FirebaseUserData{"
            + "firebase_email='" + firebase_email + '\''
            + ", firebase_password='" + firebase_password + '\''
            + ", firebase_id='" + firebase_id + '\''
            + '}';
    }
}
