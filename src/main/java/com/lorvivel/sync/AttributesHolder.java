package com.lorvivel.sync;

import org.json.JSONObject;

/**
 * The type Attributes holder.
 */
public final class AttributesHolder extends JsonAttribute {

	{
		// Every holder starts with an empty JSON object rather than null.
		mAttribute = new JSONObject();
	}

	/**
	 * Instantiates a new Attributes holder.
	 */
	public AttributesHolder() {

	}
}
