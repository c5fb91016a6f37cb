/*
 * Enumerates the control modes a header can be set to.
 */
package com.cynevia.darioandroid.fragments.header;

public enum HeaderControlType {
    ALL_SLIDE_CONTROLS, LEFT_SLIDE_CONTROL, TITLE_ONLY, EDIT, EDITING, EMERGENCY_MEASURE, BACK, CANCEL_BUTTON, CUSTOM_RIGHT, RELOAD
}
