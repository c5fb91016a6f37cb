/*
 * Models a carbohydrate food entry: a name, a quick-carbs flag, a creation time, one serving and
 * optional child entries, with serving details that can be more than one class. fromMetadata turns
 * the eventPrototype JSON in event metadata into this class or FatSecretCarbsEventPrototype
 * through Gson, using DataDeserializer to pick the serving details class. toHashMap goes the other
 * way and writes the same key names, so its map mirrors that JSON.
 */
package com.cynevia.darioandroid.database.event.EventPrototype;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.entry.CustomCarbsItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CarbsEventPrototype extends EventPrototype {
	public static class Serving {
		/**
		 * Stored amount. getFormattedServing reads it as an SI volume or as milligrams when the
		 * custom details' serving_id is volume or weight, and otherwise shows it as it is.
		 */
		public float kServingAmountKey;
		public BaseServingDetails kServingDetailsKey;
	}

	/**
	 * This class is abstract, so Gson cannot build it unaided; DataDeserializer chooses
	 * FatSecretServingDetails or CustomCarbsItem.ServingDetails instead.
	 */
	public static abstract class BaseServingDetails {
		public abstract LinkedHashMap<String, Object> toHashMap();
	}



	// Picks the concrete serving details class from "kServingDetailsClassName"
	protected static class DataDeserializer implements JsonDeserializer<CarbsEventPrototype.BaseServingDetails> {

		/**
		 * A missing kServingDetailsClassName throws inside the try and comes out wrapped in
		 * JsonParseException, as does any failure of the nested deserialize. A name that is
		 * present but unknown falls through to the plain JsonParseException below.
		 */
		@Override
		public CarbsEventPrototype.BaseServingDetails deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			JsonObject data = json.getAsJsonObject();
			try {
				if (data.get("kServingDetailsClassName").getAsString().equals("FatSecretServingDetails")) {
					return context.deserialize(data, FatSecretCarbsEventPrototype.FatSecretServingDetails.class);
				} else if (data.get("kServingDetailsClassName").getAsString().equals("ServingDetails")) {
					return context.deserialize(data, CustomCarbsItem.ServingDetails.class);
				}

			} catch (Exception e) {
				throw new JsonParseException(e);
			}
			throw new JsonParseException("Unknown serving details class");
		}
	}


	public boolean kCarbsEventPrototypeIsQuickCarbsKey;
	public String kCarbsEventPrototypeNameKey;
	public float kCarbsEventPrototypeCreationDateKey;
	public Serving kCarbsEventPrototypeServingKey;
    public ArrayList<CarbsEventPrototype> kCarbsEventPrototypeChildrenKey;

	public CarbsEventPrototype() {

	}

	/**
	 * Builds an ordered map with the keys fromMetadata reads. Children are written, each through
	 * its own toHashMap, only when the list is non-empty, so a null or empty list leaves the key
	 * out. The serving and its details are both dereferenced, so both must be non-null.
	 */
	public LinkedHashMap<String, Object> toHashMap() {
		LinkedHashMap result = new LinkedHashMap<String, Object>();
		result.put("kEventPrototypeClassName", kEventPrototypeClassName);
        result.put("kEventPrototypeUID", kEventPrototypeUID);
		result.put("kCarbsEventPrototypeCreationDateKey", kCarbsEventPrototypeCreationDateKey);
		result.put("kCarbsEventPrototypeIsQuickCarbsKey", kCarbsEventPrototypeIsQuickCarbsKey);
		result.put("kCarbsEventPrototypeNameKey", kCarbsEventPrototypeNameKey);
        if(kCarbsEventPrototypeChildrenKey!=null && kCarbsEventPrototypeChildrenKey.size()>0){
            ArrayList<Object> children = new ArrayList<Object>();
            for(CarbsEventPrototype child : kCarbsEventPrototypeChildrenKey){
                children.add(child.toHashMap());
            }
            result.put("kCarbsEventPrototypeChildrenKey", children);
        }

		LinkedHashMap servingValues = new LinkedHashMap();
		Serving keyServing = kCarbsEventPrototypeServingKey;
		servingValues.put("kServingAmountKey", keyServing.kServingAmountKey);

		LinkedHashMap<String, Object> serving_details = keyServing.kServingDetailsKey.toHashMap();
		servingValues.put("kServingAmountKey", keyServing.kServingAmountKey);
		servingValues.put("kServingDetailsKey", serving_details);

		result.put("kCarbsEventPrototypeServingKey", servingValues);
		return result;
	}


	public String getFormattedName()
	{
		String formatted;
		formatted = kCarbsEventPrototypeNameKey;
		return formatted;
	}


	/**
	 * Joins an amount and a label with a space. For CustomCarbsItem.ServingDetails with serving_id
	 * volume or weight, both come from a ValueObject in user units. Otherwise the raw amount is
	 * used, with the details' label or, failing that, languageString. For example,
	 * FatSecretServingDetails with amount 1.5 and languageString g gives "1.5 g".
	 */
	public String getFormattedServing(String languageString)
	{
		String userValueLabel = null;
		Float userValuedorOnVolume = null;
		Serving keyServing = kCarbsEventPrototypeServingKey;
		if(kCarbsEventPrototypeServingKey.kServingDetailsKey instanceof CustomCarbsItem.ServingDetails)
		{
			String serving_id = ((CustomCarbsItem.ServingDetails)kCarbsEventPrototypeServingKey.kServingDetailsKey).serving_id;
			if("volume".equals(serving_id))
			{
				ValueObject volumeObject = ValueFactory.newObjectForVolumeWithInitialSIValue(Dario.getInstance().getDarioResources(), keyServing.kServingAmountKey);
				userValueLabel = volumeObject.getLabelForUserUnits();
				userValuedorOnVolume = volumeObject.getValueInUserUnits().floatValue();
			}
			else if("weight".equals(serving_id))
			{
				ValueObject weightObject = ValueFactory.newObjectForWeightMilligrams(Dario.getInstance().getDarioResources(), keyServing.kServingAmountKey);
				userValueLabel = weightObject.getLabelForUserUnits();
				userValuedorOnVolume = weightObject.getValueInUserUnits().floatValue();
			}
		}
		// Reached for custom details whose serving_id is neither volume nor weight; for example,
		// amount 2 with label slice gives "2.0 slice".
		if(userValueLabel==null && kCarbsEventPrototypeServingKey.kServingDetailsKey instanceof CustomCarbsItem.ServingDetails)
		{
			userValueLabel = ((CustomCarbsItem.ServingDetails)kCarbsEventPrototypeServingKey.kServingDetailsKey).label;
		}
		if(userValuedorOnVolume==null) {
			userValuedorOnVolume = keyServing.kServingAmountKey;
		}
		String weightFormat = (userValuedorOnVolume) + " " + (userValueLabel != null? userValueLabel : languageString);
		return weightFormat;

	}

	/**
	 * Any failure returns null rather than throwing. That includes a null argument, a missing path
	 * or tag, or a JsonParseException from DataDeserializer. The tag only chooses between
	 * FatSecretCarbsEventPrototype and the base type; any other name parses as the base.
	 */
	public static CarbsEventPrototype fromMetadata(JsonObject metadataObject){
		try {
			JsonObject eventPrototypeObject = metadataObject.getAsJsonObject("data").getAsJsonObject("extra").getAsJsonObject("eventPrototype");
			String className = eventPrototypeObject.get("kEventPrototypeClassName").getAsString();

			Type classType;
			if(className.equals("FatSecretCarbsEventPrototype"))
				classType = new TypeToken<FatSecretCarbsEventPrototype>(){}.getType();
			else
				classType = new TypeToken<CarbsEventPrototype>(){}.getType();

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(CarbsEventPrototype.BaseServingDetails.class, new CarbsEventPrototype.DataDeserializer());
            Gson gson = gsonBuilder.create();
            CarbsEventPrototype carbsEventPrototype = gson.fromJson(eventPrototypeObject, classType);

            return carbsEventPrototype;


		}
		catch(Exception e){
			return null;
		}

	}

}
