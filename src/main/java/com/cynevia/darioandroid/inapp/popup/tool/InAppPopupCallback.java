/*
 * Base for in-app callbacks that fixes a message id and image name at construction and keeps a
 * mutable action flag, which stays false until setActionPerformed changes it. Subclasses still
 * supply onHidden and onActionClicked from InAppCallback.
 */
package com.cynevia.darioandroid.inapp.popup.tool;

/**
 * Abstract callback provider for in-app messages.
 * For internal use.
 */

public abstract class InAppPopupCallback implements InAppCallback {
    private final String messageId;
    private final String image;
    private boolean isActionPerformed;
    
    public InAppPopupCallback(String messageId, String image) {
        this.messageId = messageId;
        this.image = image;
    }

    public void setActionPerformed(boolean actionPerformed) {
        isActionPerformed = actionPerformed;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getImage() {
        return image;
    }

    public boolean isActionPerformed() {
        return isActionPerformed;
    }
}
