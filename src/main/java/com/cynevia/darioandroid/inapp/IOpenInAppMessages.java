/*
 * A use case that is started with execute when a session begins and stopped with finish when it
 * ends.
 */
package com.cynevia.darioandroid.inapp;

public interface IOpenInAppMessages {
    void execute();

    void finish();
}
