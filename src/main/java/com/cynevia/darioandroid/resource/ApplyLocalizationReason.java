/*
 * Enumerates two reasons for applying a localization: startup or hot replacement.
 */
package com.cynevia.darioandroid.resource;

public enum ApplyLocalizationReason {
    STARTUP,
    HOT_REPLACE
}
