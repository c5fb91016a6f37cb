/*
 * Records which in-app popup image was shown and whether its action was performed. The
 * one-argument constructor leaves the action flag false, and there are no setters, so both values
 * stay as constructed.
 */
package com.cynevia.darioandroid.inapp.popup.notification;

public final class InAppPopupShownEvent {

    private String imageName;

    private boolean isActionPerformed;

    public InAppPopupShownEvent(String imageName) {
        this.imageName = imageName;
    }

    public InAppPopupShownEvent(String imageName, boolean isActionPerformed) {
        this.imageName = imageName;
        this.isActionPerformed = isActionPerformed;
    }

    public String getImageName() {
        return imageName;
    }

    public boolean isActionPerformed() {
        return isActionPerformed;
    }
}
