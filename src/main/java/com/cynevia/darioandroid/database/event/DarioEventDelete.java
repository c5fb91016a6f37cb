/*
 * Deletion event whose target is carried in the inherited oeid and oosid fields.
 */
package com.cynevia.darioandroid.database.event;

public class DarioEventDelete extends DarioEventBase {
}
