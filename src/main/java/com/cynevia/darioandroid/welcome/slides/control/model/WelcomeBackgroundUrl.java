/*
 * Gson target for a screen's backgroundURL object; url is read from its "default" key.
 */
package com.cynevia.darioandroid.welcome.slides.control.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WelcomeBackgroundUrl {

    @Expose
    @SerializedName("default")
    public String url;

    public int localImageResId;
}
