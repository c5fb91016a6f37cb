/*
 * Lists the four kinds of change a CarbsEntityWrapper can report.
 */
package com.cynevia.darioandroid.fragments.entry.carbs;

enum ACTION_ON_FOOD_LIST {
    UPDATE, ADDED, REMOVED, MOVED
}
