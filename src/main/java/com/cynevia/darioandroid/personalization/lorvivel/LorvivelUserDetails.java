/*
 * Holds a user's nullable Lorvivel id and token as an immutable value, and derives a combined key
 * string and a JSON object string from them.
 */
package com.cynevia.darioandroid.personalization.lorvivel;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

abstract class LorvivelUserDetails {

    private static final String LORVIVEL_ID = "lorvivelId";
    private static final String LORVIVEL_TOKEN = "lorvivelToken";

    static LorvivelUserDetails createLorvivelUserDetails(String lorvivelId, String lorvivelToken) {
        // Returns the AutoValue_LorvivelUserDetails implementation of the two abstract accessors.
        return new AutoValue_LorvivelUserDetails(lorvivelId, lorvivelToken);
    }

    String getLorvivelKeyOfUser() {
        // A null part becomes empty, so id "a" with a null token gives "a_", and two nulls give
        // "_".
        return (lorvivelId() == null ? "" : lorvivelId()) + "_" + (lorvivelToken() == null ? "" : lorvivelToken());
    }

    @Nullable
    abstract String lorvivelId();

    @Nullable
    abstract String lorvivelToken();

    String toJson() {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LORVIVEL_ID, lorvivelId());
        jsonObject.addProperty(LORVIVEL_TOKEN, lorvivelToken());
        return jsonObject.toString();
    }
}
