/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.cynevia.darioandroid.popups;

public class BasePopupsController {
}
