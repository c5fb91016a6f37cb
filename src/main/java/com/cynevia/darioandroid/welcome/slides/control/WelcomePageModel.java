/*
 * Holds one welcome slide: the background URL, the action zones on it, its position among the
 * slides, and the Drawable set once the image is loaded. The Drawable-only constructor leaves URL
 * and zones null and the index 0.
 */
package com.cynevia.darioandroid.welcome.slides.control;

import android.graphics.drawable.Drawable;

import com.cynevia.darioandroid.welcome.slides.control.model.WelcomeZoneModel;

import java.util.List;

public class WelcomePageModel {
    private String backgroundUrl;
    private List<WelcomeZoneModel> welcomeZoneModels;
    private Drawable drawable;
    /**
     * Position in the source snapshot, also the page's slot in the download condition pool.
     */
    private int index;

    public WelcomePageModel(String backgroundUrl, List<WelcomeZoneModel> welcomeZoneModels, int index) {
        this.backgroundUrl = backgroundUrl;
        this.welcomeZoneModels = welcomeZoneModels;
        this.index = index;
    }

    public WelcomePageModel(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public List<WelcomeZoneModel> getWelcomeZoneModels() {
        return welcomeZoneModels;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public int getIndex() {
        return index;
    }
}
