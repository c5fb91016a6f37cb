/*
 * Represents a condition group whose children are parsed from a JSON "conditions" array by
 * CompositeCondition.
 */
package com.lorvivel.sync;

import org.json.JSONException;
import org.json.JSONObject;

public final class AndCondition extends CompositeCondition
{
  public AndCondition(JSONObject jsonData) throws JSONException
  {
    super(jsonData);
  }

	public AndCondition() {
		super();
	}
}
