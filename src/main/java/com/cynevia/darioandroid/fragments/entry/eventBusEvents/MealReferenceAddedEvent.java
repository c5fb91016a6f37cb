/*
 * Immutable event carrying a single meal reference name, which is set by its constructor.
 */
package com.cynevia.darioandroid.fragments.entry.eventBusEvents;

public final class MealReferenceAddedEvent {

    public final String mealReferenceName;

    public MealReferenceAddedEvent(final String mealReferenceName) {
        this.mealReferenceName = mealReferenceName;
    }
}
