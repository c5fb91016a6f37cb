/*
 * Gson target for one screen entry in the welcome JSON. It holds the background URL object and the
 * ordered list of action zones under "action_zones".
 */
package com.cynevia.darioandroid.welcome.slides.control.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WelcomeScreenModel {

    @Expose
    @SerializedName("backgroundURL")
    public
    WelcomeBackgroundUrl backgroundUrl;

    @Expose
    @SerializedName("action_zones")
    public
    List<WelcomeZoneModel> actionZones;
}
