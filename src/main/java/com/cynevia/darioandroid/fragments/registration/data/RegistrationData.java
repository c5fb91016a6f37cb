/*
 * Declares the registration record: a required email plus five optional strings, and an abstract
 * Builder whose setters return the builder for chaining. builder() supplies the concrete builder,
 * and its build yields the immutable instance.
 */
package com.cynevia.darioandroid.fragments.registration.data;

import android.support.annotation.Nullable;

public abstract class RegistrationData {
    public abstract String email();

    @Nullable
    public abstract String password();

    @Nullable
    public abstract String name();

    @Nullable
    public abstract String lastName();

    @Nullable
    public abstract String phone();

    @Nullable
    public abstract String diabetesType();

    /**
     * Each call returns a fresh builder with every field null, so setEmail must be called before
     * build or it throws.
     */
    public static Builder builder() {
        return new AutoValue_RegistrationData.Builder();
    }


    public abstract static class Builder {
        public abstract RegistrationData.Builder setEmail(String email);

        @Nullable
        public abstract RegistrationData.Builder setPassword(String password);

        @Nullable
        public abstract RegistrationData.Builder setName(String name);

        @Nullable
        public abstract RegistrationData.Builder setLastName(String lastName);

        @Nullable
        public abstract RegistrationData.Builder setPhone(String phone);

        @Nullable
        public abstract RegistrationData.Builder setDiabetesType(String diabetesType);

        @Nullable
        public abstract RegistrationData build();
    }
}
