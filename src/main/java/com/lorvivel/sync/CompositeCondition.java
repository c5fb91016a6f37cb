/*
 * Holds a list of child conditions built by passing each element of a JSON "conditions" array
 * through Condition.fromJson, so nested groups parse recursively.
 */
package com.lorvivel.sync;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CompositeCondition extends Condition
{
  protected ArrayList<Condition> children = new ArrayList<Condition>();
  
  public CompositeCondition() {
	  super();
  }
  
  public CompositeCondition(JSONObject jsonData) throws JSONException
  {
    JSONArray jsonArray = jsonData.getJSONArray("conditions");
    if (jsonArray != null)
    {
      for (int i = 0; i < jsonArray.length(); i++)
      {
        // fromJson returns null for an unrecognised type, and that null is still added to the
        // list.
        Condition condition = Condition.fromJson(jsonArray.getJSONObject(i));

        this.children.add(condition);
      }
    }
  }
  
  @Override
  public final ArrayList<Condition> getChildren()
  {
    // Returns the field itself, so changes made by callers show up in this condition.
    return this.children;
  }
}
