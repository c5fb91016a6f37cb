/*
 * Callback that receives the metadata from a localization update check.
 */
package com.cynevia.darioandroid.resource;

public interface ICheckUpdatesHandler {
    void process(LocalizationUpdateMetadata result);
}
