/*
 * Contract for a popup that can be shown, hidden and queried for visibility.
 */
package com.cynevia.darioandroid.popups;

public interface IPopupView
{
    void show();
    boolean isVisible();
    void hide();
}
