package com.cynevia.darioandroid.community.facebook;

import com.cynevia.darioandroid.response.data.FacebookTokenResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The Facebook user read from the Graph "me" request (FacebookController.FIELDS_VALUE), with the
 * token the app stores for it.
 */
public class DarioFacebookUser {
    @Expose
    private String id;
    @Expose
    private String email;
    @Expose
    @SerializedName("first_name")
    private String firstName;
    @Expose
    @SerializedName("last_name")
    private String lastName;

    private FacebookTokenResponse.Body token;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public FacebookTokenResponse.Body getToken() {
        return token;
    }

    public void setToken(FacebookTokenResponse.Body token) {
        this.token = token;
    }
}
