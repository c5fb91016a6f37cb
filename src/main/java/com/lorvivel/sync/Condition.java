/*
 * Builds condition objects from JSON by dispatching on the "type" string, matched ignoring case,
 * with each of five type names mapped to one class. Composite conditions call back into fromJson
 * for their children. getChildren defaults to null for conditions that hold no children.
 */
package com.lorvivel.sync;

import com.lorvivel.android.object.subscriptioncondition.SubscriptionConditionDay;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Condition
{
  public static Condition fromJson(JSONObject jsonData)
    throws JSONException
  {
    String type = jsonData.getString("type");

    String typeAnd = "and";
    String typeDate = "date";
    String typeDay = "day";
    String typeTime = "time";
    String typeOr = "or";

    // An unknown type falls through to return null, while a missing "type" key makes getString
    // throw JSONException.
    if (typeOr.equalsIgnoreCase(type))
      return new NodeTriggerList(jsonData);
    if (typeAnd.equalsIgnoreCase(type))
      return new AndCondition(jsonData);
    if (typeDate.equalsIgnoreCase(type))
      return new DateCondition(jsonData);
    if (typeDay.equalsIgnoreCase(type))
      return new SubscriptionConditionDay(jsonData);
    if (typeTime.equalsIgnoreCase(type))
        return new TimeOfDayRange(jsonData);

    return null;
  }

  public ArrayList<Condition> getChildren()
  {
    return null;
  }
}
