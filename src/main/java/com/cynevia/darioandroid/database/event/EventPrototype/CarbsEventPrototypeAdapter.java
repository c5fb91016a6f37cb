/*
 * Gson serializer and deserializer for CarbsEventPrototype trees. deserialize picks the FatSecret
 * subclass or the base from kEventPrototypeClassName and copies the scalar fields. It then parses
 * the serving with a separate Gson that carries CarbsEventPrototype.DataDeserializer, and calls
 * itself for each child. serialize sends FatSecret instances back through the context and writes
 * any other instance with a plain Gson.
 */
package com.cynevia.darioandroid.database.event.EventPrototype;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CarbsEventPrototypeAdapter implements JsonSerializer<CarbsEventPrototype>, JsonDeserializer<CarbsEventPrototype> {

	public static final String CLASS_NAME_KEY = "kEventPrototypeClassName";


	/**
	 * The base fields are read with get(...).getAs..., so a missing name, UID, creation date or
	 * quick-carbs flag throws. Only the tag used to choose the class may be absent. For the
	 * subclass, feedDataFromJson fills the food object before the shared fields are set.
	 */
	@Override
	public CarbsEventPrototype deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonObject jsonObject = json.getAsJsonObject();
		CarbsEventPrototype eventPrototype = new CarbsEventPrototype();
		if (getClassNameFromJson(jsonObject).equals("FatSecretCarbsEventPrototype")) {
			eventPrototype = new FatSecretCarbsEventPrototype();
			((FatSecretCarbsEventPrototype) eventPrototype).feedDataFromJson(jsonObject);
		} else {
			eventPrototype = new CarbsEventPrototype();
		}
		eventPrototype.kCarbsEventPrototypeCreationDateKey = jsonObject.get("kCarbsEventPrototypeCreationDateKey").getAsFloat();
		eventPrototype.kCarbsEventPrototypeIsQuickCarbsKey = jsonObject.get("kCarbsEventPrototypeIsQuickCarbsKey").getAsBoolean();
		eventPrototype.kCarbsEventPrototypeNameKey = jsonObject.get("kCarbsEventPrototypeNameKey").getAsString();
        eventPrototype.kEventPrototypeUID = jsonObject.get("kEventPrototypeUID").getAsString();
		eventPrototype.kEventPrototypeClassName= jsonObject.get("kEventPrototypeClassName").getAsString();

		CarbsEventPrototype.DataDeserializer gsonServingDeserializator= new CarbsEventPrototype.DataDeserializer();
		eventPrototype.kCarbsEventPrototypeServingKey = new GsonBuilder().registerTypeAdapter(CarbsEventPrototype.BaseServingDetails.class, gsonServingDeserializator).create()
												.fromJson(jsonObject.get("kCarbsEventPrototypeServingKey"), CarbsEventPrototype.Serving.class);
		// Children without kEventPrototypeClassName are skipped, so three children with one
		// untagged yield a list of two. The recursive call ignores the classType passed to it and
		// reads the tag again.
		if (jsonObject.has("kCarbsEventPrototypeChildrenKey")) {
			JsonArray children = jsonObject.getAsJsonArray("kCarbsEventPrototypeChildrenKey");
			eventPrototype.kCarbsEventPrototypeChildrenKey = new ArrayList<CarbsEventPrototype>(children.size());
			for (int i = 0; i < children.size(); i++) {
				JsonObject child = children.get(i).getAsJsonObject();
				Type classType;
				if (child.has(CLASS_NAME_KEY)) {
					String className = child.get(CLASS_NAME_KEY).getAsString();
					if(className.equals("FatSecretCarbsEventPrototype"))
						classType = new TypeToken<FatSecretCarbsEventPrototype>(){}.getType();
					else
						classType = new TypeToken<CarbsEventPrototype>(){}.getType();
					CarbsEventPrototype childEventPrototype =  deserialize(child, classType, context);
					eventPrototype.kCarbsEventPrototypeChildrenKey.add(childEventPrototype);
				}
			}
		}
		return eventPrototype;
	}

	@Override
	public JsonElement serialize(CarbsEventPrototype src, Type typeOfSrc, JsonSerializationContext context) {
		// Only the exact tag FatSecretCarbsEventPrototype takes the context path. Any other value
		// is written field by field by a fresh Gson that does not have this adapter.
		if (src.kEventPrototypeClassName.equals("FatSecretCarbsEventPrototype"))
			return context.serialize(src, FatSecretCarbsEventPrototype.class);
		else
			return new GsonBuilder().create().toJsonTree(src, CarbsEventPrototype.class);
	}


	/**
	 * An empty string for an absent tag makes the equality check in deserialize select the base
	 * class.
	 */
	private String getClassNameFromJson(JsonObject jsonObject) {
		if (jsonObject.has(CLASS_NAME_KEY))
			return jsonObject.get(CLASS_NAME_KEY).getAsString();
		return "";
	}
}
