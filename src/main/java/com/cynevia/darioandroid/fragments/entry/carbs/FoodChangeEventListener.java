/*
 * Callback contract for a food item being moved, changed, removed or added, each call receiving
 * the CarbsItem.
 */
package com.cynevia.darioandroid.fragments.entry.carbs;

import com.cynevia.darioandroid.fragments.entry.CarbsItem;

public interface FoodChangeEventListener {

    void onFoodMoved(CarbsItem food);
    void onFoodChanged(CarbsItem food);
    void onFoodRemoved(CarbsItem food);
    void onFoodAdded(CarbsItem food);

}
