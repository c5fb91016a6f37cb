/*
 * Holds one changed profile property as an id plus a value. The first character of the id decides
 * the value's expected Java type: 's' for String, 'i' or 'f' for Number, 'a' for a Gson
 * JsonElement. setValue converts incoming strings into that type. toJson writes the id and the
 * value on top of the base event JSON, casting the value to the type the prefix demands. Both
 * methods switch on propertyID, so setPropertyID must be called before setValue.
 */
package com.cynevia.darioandroid.database.event;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.security.InvalidParameterException;

public class DarioEventStaticDataChange extends DarioEventBase {

    private String propertyID;
    /**
     * Kept as an Object so one field can carry any of the four types; setValue sets its actual
     * class, and only the casts in toJson check it again.
     */
    private Object value;

    @Override
    public JsonObject toJson(Long lastSyncDate) {
        JsonObject json = super.toJson(lastSyncDate);
        if(propertyID != null) {
            json.addProperty("propertyID", propertyID);
        }
        if(value != null) {
            try {
                // A value of the wrong class for its prefix makes the cast throw
                // ClassCastException; for example, id "sName" holding a Long. The catch below
                // turns that into an InvalidParameterException naming the id and the value.
                switch (propertyID.charAt(0)) {
                    case 's' :
                        json.addProperty("value", (String) value);
                        break;
                    case 'i' :
                    case 'f' :
                        json.addProperty("value", (Number) value);
                        break;
                    case 'a' :
                        json.add("value", (JsonElement) value);
                        break;
                    default:
                        throw new InvalidParameterException("The key is of unsupported type.\n"+ propertyID + ": " + value + "\nThe supported types are: String (s), Number (i or f), JsonElement (a)");
                }
            } catch (ClassCastException e) {
                throw new InvalidParameterException("The value is of unsupported object type ("+e.getMessage()+").\n"+propertyID+": "+value+"\nThe supported types are: String (s), Number (i or f), JsonElement (a)");
            }
        }
        return json;
    }

    public String getPropertyID() {
        return propertyID;
    }

    public void setPropertyID(String propertyID) {
        this.propertyID = propertyID;
    }

    public Object getValue() {
        return value;
    }

    /**
     * String input is parsed into the prefix's type, so an 'i' id with "42" stores Long 42. Any
     * other object, including null, is stored unchanged once the prefix is known to be supported.
     */
    public void setValue(Object newValue) {
        try {
            if (newValue != null && newValue instanceof String) {
                switch (propertyID.charAt(0)) {
                    case 's':
                        value = newValue;
                        break;
                    case 'i':
                        try {
                            value = DarioUtils.stringToLong((String) newValue);
                        } catch (NumberFormatException exception) {
                            exception.printStackTrace();
                            // A string that is not a number does not fail the call: the error is
                            // printed and zero of the prefix's type is stored, so "abc" under an
                            // 'i' id stores 0L.
                            value = (Long) 0L;
                        }
                        break;
                    case 'f':
                        try {
                            value = DarioUtils.stringToFloat((String) newValue);
                        } catch (NumberFormatException exception) {
                            exception.printStackTrace();
                            value = (Float) 0.0f;
                        }
                        break;
                    case 'a':
                        JsonParser parser = new JsonParser();
                        // 'a' ids take JSON text, so "[1,2]" becomes a JsonArray that toJson later
                        // adds as a nested element, not a quoted string.
                        value = parser.parse((String) newValue);
                        break;
                    default:
                        throw new InvalidParameterException(
                                "The key is of unsupported type.\n" + propertyID + ": " + newValue + "\nThe supported types are: String (s), Number (i or f), JsonElement (a)");
                }
            } else {
                // Non-string values are not converted here, so a Number passed under an 's' id is
                // only rejected later, when toJson casts it.
                switch (propertyID.charAt(0)) {
                    case 's':
                    case 'f':
                    case 'i':
                        value = newValue;
                        break;
                    case 'a':
                        value = newValue;
                        break;
                    default:
                        throw new InvalidParameterException(
                                "The key is of unsupported type.\n" + propertyID + ": " + newValue + "\nThe supported types are: String (s), Number (i or f), JsonElement (a)");
                }
            }
        } catch (ClassCastException e) {
            throw new InvalidParameterException("The value is of unsupported object type ("+e.getMessage()+").\n"+propertyID+": "+newValue+"\nThe supported types are: String (s), Number (i or f), JsonElement (a)");
        }
    }

}
