/*
 * Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase instance id): the served
 * AndroidX-era build cannot run here (needs androidx and an initialised FirebaseApp at run time).
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getId();

    String getToken();
}
