/*
 * Immutable value holding an email and a name, either of which may be null. Equality, hashing and
 * the text form are all based on both fields.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes.caregiver;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

abstract class $AutoValue_ContactDetails extends ContactDetails {

  private final String email;

  private final String name;

  $AutoValue_ContactDetails(
      @Nullable String email,
      @Nullable String name) {
    this.email = email;
    this.name = name;
  }

  @SerializedName("email")
  @Nullable
  @Override
  public String email() {
    return email;
  }

  @SerializedName("name")
  @Nullable
  @Override
  public String name() {
    return name;
  }

  @Override
  public String toString() {
    return "ContactDetails{"
        + "email=" + email + ", "
        + "name=" + name
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any ContactDetails through its accessors, so a null field matches only a
    // null field.
    if (o instanceof ContactDetails) {
      ContactDetails that = (ContactDetails) o;
      return ((this.email == null) ? (that.email() == null) : this.email.equals(that.email()))
           && ((this.name == null) ? (that.name() == null) : this.name.equals(that.name()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the two field hashes in order, with a null field adding 0, so objects that are equal
    // under equals share a hash.
    int h = 1;
    h *= 1000003;
    h ^= (email == null) ? 0 : this.email.hashCode();
    h *= 1000003;
    h ^= (name == null) ? 0 : this.name.hashCode();
    return h;
  }

}
