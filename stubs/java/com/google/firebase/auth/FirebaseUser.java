/*
 * Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication client, not served
 * by any registry): the signed-in account of the in-process sign-in stand-in.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
