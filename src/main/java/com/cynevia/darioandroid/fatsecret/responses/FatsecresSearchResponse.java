/*
 * Holds a parsed search result whose foods and servings arrive as lists, and exposes them through
 * the base response contract.
 */
package com.cynevia.darioandroid.fatsecret.responses;

import com.cynevia.darioandroid.fatsecret.data.Food;

import java.util.List;

public class FatsecresSearchResponse extends FatsecretSearchBaseResponse {
    public Foods foods;
    public FoodDetailed food;

    public FatsecresSearchResponse() {
    }

    static public class Foods {
        public List<Food> food;
    }
    public static class FoodDetailed {
        public Servings servings;
    }

    public static class Servings {
        public List<ServingJson> serving;
    }

    @Override
    public List<Food> getFood() {
        // Reads foods without a null check, so callers should test hasResults first.
        return foods.food;
    }

    @Override
    public boolean hasResults() {
        return foods != null && foods.food != null && foods.food.size() > 0;
    }

    @Override
    public List<ServingJson> getServings() {
        // Throws if food or its servings were not present in the parsed response.
        return food.servings.serving;
    }
}
