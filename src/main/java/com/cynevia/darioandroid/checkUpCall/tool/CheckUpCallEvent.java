/*
 * Declares an empty event type with no fields or methods.
 */
package com.cynevia.darioandroid.checkUpCall.tool;

public class CheckUpCallEvent
{
}
