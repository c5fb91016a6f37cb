/*
 * Immutable value object, generated through AutoValue, that carries the outcome of one
 * user-activation attempt: a success flag, whether a new region was applied and its name, and an
 * optional error type with a description. builder() presets the flags and the description, so
 * callers only set the fields that differ.
 */
package com.cynevia.darioandroid.user.activation;

import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class UserActivationResponse {
    public static Builder builder() {
        return new AutoValue_UserActivationResponse.Builder()
                .setWasNewRegionApplied(false)
                .setSuccess(false)
                .setErrorDescription("");
    }

    @Nullable
    public abstract String newRegionName();

    public abstract Boolean success();

    public abstract Boolean wasNewRegionApplied();

    @Nullable
    public abstract UserActivationErrorTypes error();

    @Nullable
    public abstract String errorDescription();

    @AutoValue.Builder
    public abstract static class Builder {
        @Nullable
        public abstract Builder setNewRegionName(String regionName);

        @Nullable
        public abstract Builder setError(UserActivationErrorTypes eventError);

        @Nullable
        public abstract Builder setErrorDescription(String errorDescription);

        public abstract Builder setSuccess(Boolean userActivated);

        public abstract Builder setWasNewRegionApplied(Boolean wasNewRegionApplied);

        @Nullable
        public abstract UserActivationResponse build();
    }
}
