/*
 * Holds a search result whose foods and servings arrive as single objects, and presents each one
 * as a one-element list through the base response contract.
 */
package com.cynevia.darioandroid.fatsecret.responses;

import com.cynevia.darioandroid.fatsecret.data.Food;

import java.util.ArrayList;
import java.util.List;

public class FatsecretSingleSearchResponse extends FatsecretSearchBaseResponse {
    public Foods foods;
    public FoodDetailed food;
    private List<Food> internalList;
    private List<ServingJson> internalServingList;

    public FatsecretSingleSearchResponse() {
    }

    static public class Foods {
        public Food food;
    }
    public static class FoodDetailed {
        public Servings servings;
    }

    public static class Servings {
        public ServingJson serving;
    }

    @Override
    public List<Food> getFood() {
        // The list is built on the first call and cached, so later calls return the same list even
        // if foods is replaced afterwards.
        if (internalList == null) {
            internalList = new ArrayList<Food>();
            internalList.add(foods.food);
        }
        return internalList;
    }

    @Override
    public boolean hasResults() {
        // The null checks run before getFood, which would otherwise dereference foods. Once the
        // checks pass, the size is always one.
        return foods != null && foods.food != null && getFood().size() > 0;
    }

    @Override
    public List<ServingJson> getServings() {
        // Cached in the same way as getFood. Throws if food or its servings were absent.
        if (internalServingList == null) {
            internalServingList = new ArrayList<ServingJson>();
            internalServingList.add(food.servings.serving);
        }
        return internalServingList;
    }
}
