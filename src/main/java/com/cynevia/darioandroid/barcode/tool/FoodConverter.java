/*
 * Maps a barcode FoodModel onto the fatsecret Food type and logs the input and output. Each name,
 * type and URL value goes into both of Food's paired setters, for example setName and
 * setFood_name. A null model gives null.
 */
package com.cynevia.darioandroid.barcode.tool;

import android.util.Log;

import com.cynevia.darioandroid.barcode.model.FoodModel;
import com.cynevia.darioandroid.fatsecret.FoodDbClient;
import com.cynevia.darioandroid.fatsecret.data.Food;

public class FoodConverter {

    public static Food convertToWhateverFood(FoodModel foodModel) {
        if (foodModel == null) {
            Log.d(FoodDbClient.TAG, "covnert from: null");
            Log.d(FoodDbClient.TAG, "covnerted to: null");
            return null;
        }
        // Only the fields set below are filled; Food's other fields keep whatever the no-argument
        // constructor leaves.
        Food overModel = new Food();

        //copy all available fields
        overModel.setId(foodModel.getFoodId());
        overModel.setBrandName(foodModel.getBrandName());
        overModel.setFood_name(foodModel.getFoodName());
        overModel.setName(foodModel.getFoodName());
        overModel.setType(foodModel.getFoodType());
        overModel.setFood_type(foodModel.getFoodType());
        overModel.setUrl(foodModel.getFoodUrl());
        overModel.setFood_url(foodModel.getFoodUrl());
        overModel.setDescription(foodModel.getDescription());


        Log.d(FoodDbClient.TAG, "covnert from: " + foodModel);
        Log.d(FoodDbClient.TAG, "covnerted to: " + overModel);

        return overModel;
    }

}
