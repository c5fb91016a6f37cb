/*
 * Extends the carbs prototype with a food record and serving details taken from a FatSecret search
 * response. feedDataFromJson fills the food object. FatSecretServingDetails is the concrete
 * details type that DataDeserializer selects by its kServingDetailsClassName. toHashMap appends
 * the food map to the base map, and the formatted name and serving are read from the food and
 * serving details.
 */
package com.cynevia.darioandroid.database.event.EventPrototype;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.cynevia.darioandroid.fatsecret.responses.FatsecretSearchBaseResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FatSecretCarbsEventPrototype extends CarbsEventPrototype {

	public static class FoodOfCarbsEventPrototype {
		public String food_description;
		public String food_type;
		public String food_name;
		public String brand_name;
		public String food_id;
		public List<FatsecretSearchBaseResponse.ServingJson> servings = null;


		/**
		 * Writes the flat food fields first. Only when servings is non-null, it repeats all of
		 * them except food_description in a nested food_details.food map, whose servings.serving
		 * holds the list. An empty list still produces the nested block, with an empty serving
		 * list.
		 */
		public Object toHashMap() {
			LinkedHashMap result = new LinkedHashMap();
			result.put("food_description", food_description);
			result.put("food_type", food_type);
			result.put("food_name", food_name);
			result.put("brand_name", brand_name);
			result.put("food_id", food_id);

			if(servings!=null){
				LinkedHashMap food_details = new LinkedHashMap();
				LinkedHashMap food = new LinkedHashMap();

				food.put("food_type", food_type);
				food.put("food_name", food_name);
				food.put("brand_name", brand_name);
				food.put("food_id", food_id);

				LinkedHashMap servingsMap = new LinkedHashMap();
				servingsMap.put("serving", servingsToMap(servings));
				food.put("servings", servingsMap);

				food_details.put("food", food);

				result.put("food_details", food_details);
			}


			return result;
		}

		/**
		 * Converts each ServingJson with FatsecretSearchBaseResponse.tranformToMap, keeping the
		 * list order.
		 */
		private Object servingsToMap(List<FatsecretSearchBaseResponse.ServingJson> servings) {
			ArrayList result = new ArrayList(servings.size());
			for(FatsecretSearchBaseResponse.ServingJson servingJson :servings ){
				result.add(FatsecretSearchBaseResponse.tranformToMap(servingJson));
			}

			return result;
		}
	}



	public static class FatSecretServingDetails extends BaseServingDetails {
		/**
		 * This default matches the name DataDeserializer tests, so details created in code are
		 * read back as this class. Gson replaces it when the JSON carries the key.
		 */
		public String kServingDetailsClassName = "FatSecretServingDetails";
		public FatsecretSearchBaseResponse.ServingJson kFatSecretServingKey;

		public FatSecretServingDetails() {
		}


		@Override
		public LinkedHashMap<String, Object> toHashMap() {
			LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("kServingDetailsClassName", kServingDetailsClassName);
			LinkedHashMap jsonServing = new LinkedHashMap();
			putToMap(jsonServing, "carbohydrate", kFatSecretServingKey.carbohydrate);
			putToMap(jsonServing, "calcium", kFatSecretServingKey.calcium);
			putToMap(jsonServing, "calories", kFatSecretServingKey.calories);
			putToMap(jsonServing, "cholesterol", kFatSecretServingKey.cholesterol);
			putToMap(jsonServing, "fat", kFatSecretServingKey.fat);
			putToMap(jsonServing, "fiber", kFatSecretServingKey.fiber);
			putToMap(jsonServing, "flag_default_serving", kFatSecretServingKey.flag_default_serving);
			putToMap(jsonServing, "iron", kFatSecretServingKey.iron);
			putToMap(jsonServing, "measurement_description", kFatSecretServingKey.measurement_description);
			putToMap(jsonServing, "metric_serving_amount", kFatSecretServingKey.metric_serving_amount);
			putToMap(jsonServing, "metric_serving_unit", kFatSecretServingKey.metric_serving_unit);
			putToMap(jsonServing, "monounsaturated_fat", kFatSecretServingKey.monounsaturated_fat);
			putToMap(jsonServing, "number_of_units", kFatSecretServingKey.number_of_units);
			putToMap(jsonServing, "polyunsaturated_fat", kFatSecretServingKey.polyunsaturated_fat);
			putToMap(jsonServing, "potassium", kFatSecretServingKey.potassium);
			putToMap(jsonServing, "protein", kFatSecretServingKey.protein);
			putToMap(jsonServing, "saturated_fat", kFatSecretServingKey.saturated_fat);
			putToMap(jsonServing, "serving_description", kFatSecretServingKey.serving_description);
			putToMap(jsonServing, "serving_id", kFatSecretServingKey.serving_id);
			putToMap(jsonServing, "serving_url", kFatSecretServingKey.serving_url);
			putToMap(jsonServing, "sodium", kFatSecretServingKey.sodium);
			putToMap(jsonServing, "sugar", kFatSecretServingKey.sugar);
			putToMap(jsonServing, "trans_fat", kFatSecretServingKey.trans_fat);
			putToMap(jsonServing, "vitamin_a", kFatSecretServingKey.vitamin_a);
			putToMap(jsonServing, "vitamin_c", kFatSecretServingKey.vitamin_c);

			result.put("kFatSecretServingKey", jsonServing);
			return result;
		}

		private void putToMap(LinkedHashMap<String, Object> map, String keyName, Object value) {
			if (value != null) {
				map.put(keyName, value);
			}
		}

	}



	public static final String BRAND = "Brand";
	public FoodOfCarbsEventPrototype kFatSecretCarbsEventPrototypeFoodKey;


	/**
	 * A food_type of exactly Brand appends the brand name, so food_name Oat Bar with brand_name B
	 * gives "Oat Bar B". Any other type, or null, gives food_name alone.
	 */
	public String getFormattedName()
	{
		String formatted = "";
		if(BRAND.equals(kFatSecretCarbsEventPrototypeFoodKey.food_type))
			formatted = kFatSecretCarbsEventPrototypeFoodKey.food_name + " " + kFatSecretCarbsEventPrototypeFoodKey.brand_name;
		else
			formatted = kFatSecretCarbsEventPrototypeFoodKey.food_name;
		return formatted;
	}


	/**
	 * The details are cast to FatSecretServingDetails, so this holds only for servings parsed with
	 * that class. An amount of 1.0 with measurement_description cup gives "1.0 cup".
	 */
	public String getFormattedServing(String languageString)
	{
		String servingDesc = ((FatSecretServingDetails)kCarbsEventPrototypeServingKey.kServingDetailsKey).kFatSecretServingKey.measurement_description;
		String formatted = ""+kCarbsEventPrototypeServingKey.kServingAmountKey + " " + servingDesc;
		return formatted;

	}


	public FatSecretCarbsEventPrototype() {
	}

	@Override
	public LinkedHashMap<String, Object> toHashMap() {
		// The food map is added after all base keys, so it comes last in the ordered map.
		// kFatSecretCarbsEventPrototypeFoodKey must be non-null.
		LinkedHashMap result = super.toHashMap();
		result.put("kFatSecretCarbsEventPrototypeFoodKey", kFatSecretCarbsEventPrototypeFoodKey.toHashMap());
		return result;
	}

	/**
	 * Uses a plain Gson because the food object has no fields that need DataDeserializer. When the
	 * key is absent, the food field keeps its current value.
	 */
	public void feedDataFromJson(JsonObject jsonObject) {
		Gson gson = new Gson();
		if (jsonObject.has("kFatSecretCarbsEventPrototypeFoodKey")) {
			 kFatSecretCarbsEventPrototypeFoodKey = gson.fromJson(jsonObject.get("kFatSecretCarbsEventPrototypeFoodKey").getAsJsonObject(), FoodOfCarbsEventPrototype.class);
		}
	}
}
