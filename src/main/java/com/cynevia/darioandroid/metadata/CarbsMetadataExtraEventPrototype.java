/*
 * Payload for carbs-consumption events: an optional carbs event prototype plus a flag that marks
 * quick carbs.
 */
package com.cynevia.darioandroid.metadata;

import com.cynevia.darioandroid.database.event.EventPrototype.CarbsEventPrototype;

public class CarbsMetadataExtraEventPrototype extends MetadataExtra {
    public CarbsEventPrototype eventPrototype;
    public Boolean kQuickCarbs;
}
