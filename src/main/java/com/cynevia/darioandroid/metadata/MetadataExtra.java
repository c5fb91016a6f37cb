/*
 * Abstract base that each event payload class extends, as the type bound on MetadataDarioEvent
 * requires.
 */
package com.cynevia.darioandroid.metadata;

public abstract class MetadataExtra {
    protected MetadataExtra(){

    }
}
