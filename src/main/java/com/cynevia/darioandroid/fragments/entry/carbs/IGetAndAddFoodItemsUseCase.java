/*
 * The operations of the carbs entry screens: food lists, adding, editing and favoriting foods,
 * loading and saving food and quick-carb images, and change listeners. A listener added with
 * notifyOnUpdatedFood is removed with removeOnUpdatedFoodNotification, and the implementation
 * closes its gateway stream after the last removal.
 */
package com.cynevia.darioandroid.fragments.entry.carbs;

import android.content.Context;
import android.graphics.Bitmap;

import com.cynevia.darioandroid.fragments.entry.CarbsItem;
import com.cynevia.darioandroid.fragments.entry.CustomCarbsItem;

import java.util.List;

import rx.Observable;

public interface IGetAndAddFoodItemsUseCase {
    Observable<List<CarbsItem>> getFoodList();

    Observable<Boolean> addNewFoodItem(CarbsItem carbsItem);

    void updateFoodItem(CustomCarbsItem carbsItem, boolean hasImageChanged);

    void notifyOnUpdatedFood(FoodChangeEventListener observer);

    Observable<Bitmap> getImageOfQuickCarb(String keyOfQuickCarb);

    Observable<Bitmap> getImageOfFood(String foodKey);

    void saveImageOfFood(Context context, String keyOfTheFood, Bitmap bitmap);

    String saveImageOfQuickCarb(Context context, Bitmap bitmap);

    Observable<Boolean> setFoodItemFavoriteValue(CarbsItem carbsItem);


    void removeOnUpdatedFoodNotification(FoodChangeEventListener foodListChangeObserver);
}
