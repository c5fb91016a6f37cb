/*
 * Holds one contact's names, phones and emails, and converts it to and from JSON. The JSON has the
 * form {"details":{"phones":[...],"emails":[...],"first_name","last_name"},"type":sourceType}.
 * toJson builds each array from the entries' own toJson. fromJson reads the same shape back.
 */
package com.lorvivel.sync;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContactData {
    public ArrayList<EmailEntry> emails = new ArrayList<>();
    public ArrayList<PhoneNumber> phones = new ArrayList<>();
    public String firstName;
    public String lastName;
    /**
     * Kept when fromJson fails before reaching "type". Otherwise fromJson overwrites it.
     */
    public String sourceType = "android_contacts";

    public final JSONObject toJson() {
        JSONObject object = new JSONObject();
        JSONObject details = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();
            Iterator<PhoneNumber> phoneIterator = this.phones.iterator();

            while(phoneIterator.hasNext()) {
                PhoneNumber number = phoneIterator.next();
                jsonArray.put(number.toJson());
            }

            details.put("phones", jsonArray);
            jsonArray = new JSONArray();
            Iterator<EmailEntry> emailIterator = this.emails.iterator();

            while(emailIterator.hasNext()) {
                EmailEntry email = emailIterator.next();
                jsonArray.put(email.toJson());
            }

            details.put("emails", jsonArray);
            // On Android, putting a null value removes the key, so a null name is left out rather
            // than written as JSON null.
            details.put("first_name", this.firstName);
            details.put("last_name", this.lastName);
            object.put("details", details);
            object.put("type", this.sourceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    public static ContactData fromJson(JSONObject json) {
        ContactData main = new ContactData();

        try {
            // A missing or non-object "details" throws here. The catch then returns an empty
            // contact with the default source type.
            JSONObject details = json.getJSONObject("details");
            JSONArray phonesArray = details.optJSONArray("phones");
            ArrayList<PhoneNumber> phones = new ArrayList<>();
            if(phonesArray != null) {
                for(int i = 0; i < phonesArray.length(); ++i) {
                    // The per-element try skips a non-object entry without losing the rest of the
                    // list.
                    try {
                        JSONObject phoneJson = phonesArray.getJSONObject(i);
                        PhoneNumber number = new PhoneNumber();
                        // Missing keys give null rather than an empty string.
                        number.phone = phoneJson.optString("phone", (String)null);
                        number.type = phoneJson.optString("type", (String)null);
                        number.normalizedPhone = phoneJson.optString("normalized_phone", (String)null);
                        number.primary = phoneJson.optBoolean("primary", false);
                        phones.add(number);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            main.phones = phones;
            ArrayList<EmailEntry> emails = new ArrayList<>();
            JSONArray emailsArray = details.optJSONArray("emails");
            if(emailsArray != null) {
                for(int i = 0; i < emailsArray.length(); ++i) {
                    try {
                        JSONObject emailJson = emailsArray.getJSONObject(i);
                        EmailEntry email = new EmailEntry();
                        email.address = emailJson.optString("address", (String)null);
                        email.type = emailJson.optString("type", (String)null);
                        emails.add(email);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            main.emails = emails;
            main.firstName = details.optString("first_name", (String)null);
            main.lastName = details.optString("last_name", (String)null);
            // Without a fallback, a missing "type" gives the empty string and replaces the
            // default.
            main.sourceType = json.optString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return main;
    }
}
