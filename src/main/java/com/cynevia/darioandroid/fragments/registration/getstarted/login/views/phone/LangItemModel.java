/*
 * Holds a single country entry: its key code, flag drawable, dial prefix and display name. The
 * adapter and the phone views read it.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.views.phone;

public class LangItemModel {
    private String keyText;
    /**
     * Not set by the constructor, so it stays null until setFullText is called;
     * SignInPhoneComponent fills it in.
     */
    private String fullText;
    private int imageId;
    private String phonePrefix;

    public LangItemModel(String keyText, int imageId, String phonePrefix) {
        this.keyText = keyText;
        this.imageId = imageId;
        this.phonePrefix = phonePrefix;
    }


    public String getKeyText() {
        return keyText;
    }

    public String getFullText() {
        return fullText;
    }

    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    public int getImageId() {
        return imageId;
    }

    public String getPhonePrefix() {
        return phonePrefix;
    }


}
