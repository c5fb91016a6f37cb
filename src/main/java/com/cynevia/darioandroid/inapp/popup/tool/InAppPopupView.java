package com.cynevia.darioandroid.inapp.popup.tool;

import android.view.View;

import com.cynevia.darioandroid.popups.IPopupView;

/**
 * Interface for each class in this library,
 * That I can create and return as Dario's In-App.
 */

public interface InAppPopupView extends IPopupView {

    /**
     * View for In-App
     * @return real view with content - root view
     */
    View getView();

    /**
     * Set Message from Dario Server
     * @param text message
     */
    void setMessage(CharSequence text);

    /**
     * Set Title from Dario Server. Usually - shallow title.
     * @param text title
     */
    void setTitle(CharSequence text);

    /**
     * Set Action URL from Dario Server
     * @param title title for button
     * @param action action to perform
     */
    void setAction(CharSequence title, Runnable action);

    /**
     * Set image uri for In-App
     * @param imageName image from Dario Server (predefined)
     */
    void setImageResourceFromUri(String imageName);

    /**
     * Set image resource
     * @param resourceId - image resource
     * @param isGif - if it gif
     */
    void setImageResource(int resourceId, boolean isGif);

    /**
     * Interface for callback. Used inside library.
     * For internal needs only - don't use it in your App's code.
     *
     * @param callback callback when Popup dismiss or will not show (condition)
     */
    void setCallback(InAppCallback callback);
}
