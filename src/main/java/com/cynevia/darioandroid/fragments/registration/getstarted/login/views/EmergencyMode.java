/*
 * A single callback that turns an emergency mode on or off.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.views;

public interface EmergencyMode {

    void changeMode(boolean enabled);
}
