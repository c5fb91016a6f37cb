/*
 * Payload holding a general event prototype, which the factory uses for calories-burnt metadata.
 */
package com.cynevia.darioandroid.metadata;

import com.cynevia.darioandroid.database.event.EventPrototype.EventPrototype;

public class MetadataExtraEventPrototype extends MetadataExtra {
	public EventPrototype eventPrototype;
}
