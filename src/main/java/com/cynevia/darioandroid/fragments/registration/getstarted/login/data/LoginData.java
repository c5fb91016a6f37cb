/*
 * Abstract Parcelable login value with five nullable strings and a required LoginMethods. Callers
 * obtain instances through builder() or create(), and both route to the package's concrete
 * implementation.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.data;

import android.os.Parcelable;
import android.support.annotation.Nullable;

public abstract class LoginData implements Parcelable {
    @Nullable
    public abstract String email();
    @Nullable
    public abstract String password();
    @Nullable
    public abstract String diabetesType();
    @Nullable
    public abstract String name();
    @Nullable
    public abstract String phoneNumber();
    public abstract LoginMethods method();

    /**
     * Shortcut for just an email and a method, with the other strings left null. A null type makes
     * build() throw IllegalStateException.
     */
    public static LoginData create(@Nullable String registrationEmail, LoginMethods type) {
        return builder().setEmail(registrationEmail)
                        .setMethod(type).build();
    }

    public static LoginData.Builder builder() {
        return new $AutoValue_LoginData.Builder();
    }

    public abstract static class Builder {
        @Nullable
        public abstract Builder setEmail(String value);

        @Nullable
        public abstract Builder setPassword(String value);

        @Nullable
        public abstract Builder setDiabetesType(String value);

        @Nullable
        public abstract Builder setName(String value);

        @Nullable
        public abstract Builder setPhoneNumber(String value);

        public abstract Builder setMethod(LoginMethods value);

        @Nullable
        public abstract LoginData build();
    }
}
