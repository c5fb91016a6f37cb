/*
 * Empty base type that other metadata classes extend to be carried as external data.
 */
package com.cynevia.darioandroid.metadata.externalData;

public class ExternalData {
}
