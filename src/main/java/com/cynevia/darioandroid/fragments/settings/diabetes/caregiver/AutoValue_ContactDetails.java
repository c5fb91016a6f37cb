/*
 * Concrete contact value plus a Gson type adapter. The adapter writes the value as a JSON object
 * with "email" and "name" keys and reads it back, falling back to settable defaults when a field
 * is missing or null.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes.caregiver;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_ContactDetails extends $AutoValue_ContactDetails {

  AutoValue_ContactDetails(
      @Nullable String email,
      @Nullable String name) {
    super(email, name);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<ContactDetails> {
    private final TypeAdapter<String> emailAdapter;
    private final TypeAdapter<String> nameAdapter;
    /**
     * Both defaults start null, so a key missing from the JSON gives a null field unless a default
     * was set through the chainable setters.
     */
    private String defaultEmail = null;
    private String defaultName = null;

    public GsonTypeAdapter(Gson gson) {
      this.emailAdapter = gson.getAdapter(String.class);
      this.nameAdapter = gson.getAdapter(String.class);
    }

    public GsonTypeAdapter setDefaultEmail(String defaultEmail) {
      this.defaultEmail = defaultEmail;
      return this;
    }

    public GsonTypeAdapter setDefaultName(String defaultName) {
      this.defaultName = defaultName;
      return this;
    }

    @Override
    public void write(JsonWriter jsonWriter, ContactDetails object) throws IOException {
      // A null object is written as JSON null, and read turns JSON null back into a null result.
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("email");
      emailAdapter.write(jsonWriter, object.email());
      jsonWriter.name("name");
      nameAdapter.write(jsonWriter, object.name());
      jsonWriter.endObject();
    }

    @Override
    public ContactDetails read(JsonReader jsonReader) throws IOException {
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      String email = defaultEmail;
      String name = defaultName;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // A key whose value is JSON null is consumed and ignored, so the field keeps its default.
        // For {"email":"a","name":null}, email becomes "a" and name stays defaultName.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "email": {
            email = emailAdapter.read(jsonReader);
            break;
          }
          case "name": {
            name = nameAdapter.read(jsonReader);
            break;
          }
          default: {
            // For an unknown key the value is skipped, which leaves the reader at the next key.
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_ContactDetails(email, name);
    }
  }

}
