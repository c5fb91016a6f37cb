/*
 * Immutable pair of a food entity and the list action applied to it, so that a single change
 * travels as one value.
 */
package com.cynevia.darioandroid.fragments.entry.carbs;

import com.cynevia.darioandroid.fragments.entry.carbs.model.CarbsEntity;

public class CarbsEntityWrapper {
    private final CarbsEntity food;
    private final ACTION_ON_FOOD_LIST action;


    public CarbsEntityWrapper(CarbsEntity food, ACTION_ON_FOOD_LIST action) {
        this.food = food;
        this.action = action;
    }

    public CarbsEntity getFood() {
        return food;
    }

    public ACTION_ON_FOOD_LIST getAction() {
        return action;
    }
}
