/*
 * Gives serving-detail objects a type tag, and Gson uses that tag to pick the concrete class. On
 * input, DataDeserializer reads the kServingDetailsClassName value and rewrites it to one of the
 * two canonical names. It then has the context build either a FatSecretServingDetailsEntity or a
 * ServingDetailsEntity. On output, it picks the class from the same tag. Anything it cannot
 * classify, including a missing tag or a failed parse, becomes a ServingDetailsEntity.
 */
package com.cynevia.darioandroid.fragments.entry.carbs.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

/**
 * Subclasses inherit the tag field, so the adapter below can choose a concrete class from any
 * instance or JSON object.
 */
public abstract class ServingDetailsBase {

    /* package */
    static final String FATSECRET_SERVING_CLASS_NAME = "FatSecretServingDetails";
    /* package */
    static final String CUSTOM_SERVING_CLASS_NAME = "ServingDetails";

    private static final String SERVING_CLASS_NAME_KEY = "kServingDetailsClassName";

    /**
     * The JSON key is the same string as the field name, and both directions of the adapter look
     * it up.
     */
    @SerializedName(SERVING_CLASS_NAME_KEY)
    @Expose
    protected String kServingDetailsClassName;

    String getkServingDetailsClassName() {
        return kServingDetailsClassName;
    }

    void setkServingDetailsClassName(final String servingClassName) {
        kServingDetailsClassName = servingClassName;
    }

    /**
     * Despite its name, the class implements both interfaces, so reading and writing both go
     * through the tag dispatch.
     */
    public static class DataDeserializer implements
            JsonSerializer<ServingDetailsBase>, JsonDeserializer<ServingDetailsBase> {

        @Override
        public ServingDetailsBase deserialize(
                final JsonElement json,
                final Type typeOfT,
                final JsonDeserializationContext context
        ) throws JsonParseException {
            // This runs outside the try, so a JSON element that is not an object throws here
            // instead of falling back.
            final JsonObject jsonObject = json.getAsJsonObject();

            try {
                // The FatSecret test must come first, because a tag such as
                // FatSecretServingDetails also contains ServingDetails and would otherwise land in
                // the second branch. A missing key makes get return null, and the resulting
                // exception is caught below.
                if (jsonObject.get(SERVING_CLASS_NAME_KEY).getAsString().contains("FatSecret")) {
                    //this is FatSecretServingDetailsEntity (important)!!!
                    jsonObject.remove(SERVING_CLASS_NAME_KEY);
                    // Removing and then adding replaces any variant tag, such as
                    // FatSecretServingDetailsEntity, with the canonical constant; this edits the
                    // caller's JSON tree in place.
                    jsonObject.add(
                            SERVING_CLASS_NAME_KEY,
                            new JsonPrimitive(FATSECRET_SERVING_CLASS_NAME)
                    );

                    // Exceptions thrown while binding the fields are caught as well, so malformed
                    // serving data falls back to the custom type.
                    return context.deserialize(
                            jsonObject,
                            FatSecretServingDetailsEntity.class
                    );
                } else if (jsonObject.get(SERVING_CLASS_NAME_KEY).getAsString().contains("ServingDetails")) {
                    //this is ServingDetailsEntity
                    jsonObject.remove(SERVING_CLASS_NAME_KEY);
                    jsonObject.add(
                            SERVING_CLASS_NAME_KEY,
                            new JsonPrimitive(CUSTOM_SERVING_CLASS_NAME)
                    );

                    return context.deserialize(
                            jsonObject,
                            ServingDetailsEntity.class
                    );
                }
            } catch (Exception e) {
                // Any failure ends here, including a missing tag or one that is not a string.
                return handleTypeUnknown(jsonObject);
            }

            // Reached when the tag contains neither substring; the tag is left as it was.
            return handleTypeUnknown(jsonObject);
        }

        /**
         * Uses a fresh Gson with default settings rather than the context, so adapters registered
         * on the caller's Gson, this one included, do not apply to the fallback.
         */
        private ServingDetailsBase handleTypeUnknown(final JsonObject jsonObject) {
            //if we get unknown class, we convert it to ServingDetailsEntity
            return new Gson().fromJson(
                    jsonObject,
                    ServingDetailsEntity.class
            );
        }

        @Override
        public JsonElement serialize(
                final ServingDetailsBase src,
                final Type typeOfSrc,
                final JsonSerializationContext context
        ) {
            try {
                // Tests the substrings in the same order as deserialize. A null tag throws and is
                // handled by the catch.
                if (src.getkServingDetailsClassName().contains("FatSecret")) {
                    return context.serialize(
                            src,
                            FatSecretServingDetailsEntity.class
                    ).getAsJsonObject();
                } else if (src.getkServingDetailsClassName().contains("ServingDetails")) {
                    return context.serialize(
                            src,
                            ServingDetailsEntity.class
                    ).getAsJsonObject();
                }

                // A tag that matches neither name is written as the custom serving.
                return context.serialize(
                        src,
                        ServingDetailsEntity.class
                );
            } catch (Exception e) {
                // Reached by a null tag, or by a branch above whose result is not a JSON object;
                // either way the object is written as a ServingDetailsEntity.
                return context.serialize(
                        src,
                        ServingDetailsEntity.class
                );
            }
        }
    }
}
