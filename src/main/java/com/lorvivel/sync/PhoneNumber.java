/*
 * Holds one phone entry and serialises its type, raw and normalised numbers, and primary flag to
 * JSON. Null string fields are left out, because put with a null value removes the key.
 */
package com.lorvivel.sync;

import org.json.JSONException;
import org.json.JSONObject;

public final class PhoneNumber
{
  public String phone;
  public boolean primary;
  
  public final JSONObject toJson()
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("type", this.type);
      localJSONObject.put("phone", this.phone);
      localJSONObject.put("normalized_phone", this.normalizedPhone);
      localJSONObject.put("primary", this.primary);
    }
    catch (JSONException localJSONException)
    {
      // A failed put is printed, and the partly filled object is still returned.
      localJSONException.printStackTrace();
    }
    return localJSONObject;
  }
  
  public String type;
  public String normalizedPhone;
}
