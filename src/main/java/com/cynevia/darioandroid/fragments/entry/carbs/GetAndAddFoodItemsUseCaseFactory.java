/*
 * Returns the current user's IGetAndAddFoodItemsUseCase, looked up through the app's user
 * component on each call.
 */
package com.cynevia.darioandroid.fragments.entry.carbs;

import com.cynevia.darioandroid.Dario;

public class GetAndAddFoodItemsUseCaseFactory {
    public static IGetAndAddFoodItemsUseCase getAndAddFoodItemsUseCase() {
        return Dario.getInstance().getAppComponent().getUserStateManager().getUserComponent().getIGetAndAddFoodItemsUseCase();
    }
}
