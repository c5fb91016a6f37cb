/*
 * Lists the four display states a check-up call flow can be in.
 */
package com.cynevia.darioandroid.checkUpCall.tool;

public enum CheckUpState
{
    DEFAULT,
    EDIT_SCHEDULE,
    DEFAULT_SCHEDULE_ONLY,
    PROGRESS;
}
