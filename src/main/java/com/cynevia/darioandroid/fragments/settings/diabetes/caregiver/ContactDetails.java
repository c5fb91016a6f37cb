/*
 * Abstract email-and-name contact value. Its instances and the Gson type adapter that reads and
 * writes them come from AutoValue_ContactDetails.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes.caregiver;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

public abstract class ContactDetails {
    public static ContactDetails create(@Nullable String email,@Nullable String name) {
        return new AutoValue_ContactDetails(email, name);
    }

    public static ContactDetails createEmpty() {
        return new AutoValue_ContactDetails("", "");
    }

    /**
     * True when either field is null or blank, so a contact counts as set only when both are
     * filled. createEmpty gives "" for both and is therefore empty.
     */
    public boolean isEmpty() {
        return ((email() == null || email().isEmpty()) ||
                name() == null || name().isEmpty());
    }

    @SerializedName("email")
    @Nullable
    public abstract String email();
    @SerializedName("name")
    @Nullable
    public abstract String name();

    public static TypeAdapter<ContactDetails> typeAdapter(Gson gson) {
        return new AutoValue_ContactDetails.GsonTypeAdapter(gson);
    }

}
