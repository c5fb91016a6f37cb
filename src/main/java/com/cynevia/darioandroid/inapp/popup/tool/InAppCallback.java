package com.cynevia.darioandroid.inapp.popup.tool;

import com.cynevia.darioandroid.inapp.popup.InAppPopup;

/**
 * Callback interface for InApp Messages.
 * For internal use.
 */

public interface InAppCallback {

    /**
     * Used for performing some job when in-app popup was close
     * @param popup InApp object to close
     */
    void onHidden(InAppPopup popup);

    /**
     * Used for performing some job when in-app's action was clicked.
     */
    void onActionClicked();

}
