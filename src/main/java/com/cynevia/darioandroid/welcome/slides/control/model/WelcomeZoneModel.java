/*
 * Gson target for one action zone: the analytics event name and the URL the zone opens.
 * SlidePagesFromModelProvider reads both through the getters, and an empty url makes the zone not
 * clickable.
 */
package com.cynevia.darioandroid.welcome.slides.control.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WelcomeZoneModel {

    @Expose
    @SerializedName("event")
    String event;

    @Expose
    @SerializedName("url")
    String url;

    @Override
    public String toString() {
        return "WelcomeZoneModel{" +
                "event='" + event + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    public String getEvent() {
        return event;
    }

    public String getUrl() {
        return url;
    }
}
