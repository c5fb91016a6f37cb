/*
 * Holds a row's title, background drawable resource id and action; all three are set in the
 * constructor and read only through getters.
 */
package com.cynevia.darioandroid.fragments.help.guideme.model;

public class GuideMeItemModel {
    private String title;
    private int imageSrc;
    private IGuideMeAction action;

    public GuideMeItemModel(String title, int imageSrc, IGuideMeAction action) {
        this.title = title;
        this.imageSrc = imageSrc;
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public int getImageSrc() {
        return imageSrc;
    }

    public IGuideMeAction getAction() {
        return action;
    }
}
