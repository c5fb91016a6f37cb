/*
 * Storage that the food use case reads from and writes to: food entities, favorite flags, image
 * paths for each food and quick carb, and a stream of change events wrapped in CarbsEntityWrapper.
 * The use case treats a null or empty key from saveFoodItem as failure.
 */
package com.cynevia.darioandroid.fragments.entry.carbs;

import com.cynevia.darioandroid.fileReferenceModel.FileReferenceModel;
import com.cynevia.darioandroid.fragments.entry.carbs.model.CarbsEntity;

import java.util.List;

import rx.Observable;
import rx.Single;

public interface RecentFoodsGateway {
    Observable<String> saveFoodItem(CarbsEntity carbsEntity);

    void updateFoodItem(CarbsEntity carbsEntity);

    Single<String> removeImageOfFood(String idOfFood);

    FileReferenceModel addImagePathOfFood(String keyOfFood, String relativePathOfImage);

    Single<String> getImagePathOfQuickCarb(String keyFromRecentFoods);

    void addImagePathOfQuickCarb(String id, String imagePathOfImage);

    Observable<Boolean> updateFavoriteProperty(CarbsEntity carbsEntity);

    Observable<List<CarbsEntity>> getFoodList();

    Observable<FileReferenceModel> getImagePathOfFood(String foodKey);

    Observable<CarbsEntityWrapper> notifyOnUpdatedFood();
}
