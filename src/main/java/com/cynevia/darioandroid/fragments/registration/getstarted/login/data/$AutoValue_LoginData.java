/*
 * Immutable LoginData value holding five nullable strings and a required LoginMethods, checked in
 * the constructor and exposed through the accessors. equals and hashCode cover all six values and
 * accept any LoginData, reading the other side through its accessors. The nested Builder gathers
 * values through chained setters. Its build() rejects a missing method before creating the
 * Parcelable subclass AutoValue_LoginData.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.data;

import android.support.annotation.Nullable;

abstract class $AutoValue_LoginData extends LoginData {

  private final String email;
  private final String password;
  private final String diabetesType;
  private final String name;
  private final String phoneNumber;
  private final LoginMethods method;

  /**
   * Only method is null-checked, so equals and hashCode can dereference it without a guard; every
   * string may be null.
   */
  $AutoValue_LoginData(
      @Nullable String email,
      @Nullable String password,
      @Nullable String diabetesType,
      @Nullable String name,
      @Nullable String phoneNumber,
      LoginMethods method) {
    this.email = email;
    this.password = password;
    this.diabetesType = diabetesType;
    this.name = name;
    this.phoneNumber = phoneNumber;
    if (method == null) {
      throw new NullPointerException("Null method");
    }
    this.method = method;
  }

  @Nullable
  @Override
  public String email() {
    return email;
  }

  @Nullable
  @Override
  public String password() {
    return password;
  }

  @Nullable
  @Override
  public String diabetesType() {
    return diabetesType;
  }

  @Nullable
  @Override
  public String name() {
    return name;
  }

  @Nullable
  @Override
  public String phoneNumber() {
    return phoneNumber;
  }

  @Override
  public LoginMethods method() {
    return method;
  }

  @Override
  public String toString() {
    return "LoginData{"
        + "email=" + email + ", "
        + "password=" + password + ", "
        + "diabetesType=" + diabetesType + ", "
        + "name=" + name + ", "
        + "phoneNumber=" + phoneNumber + ", "
        + "method=" + method
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any LoginData qualifies, not just this class; a null o fails instanceof and falls through to
    // false.
    if (o instanceof LoginData) {
      LoginData that = (LoginData) o;
      // Two strings match when both are null or when equals holds.
      return ((this.email == null) ? (that.email() == null) : this.email.equals(that.email()))
          && ((this.password == null) ? (that.password() == null) : this.password.equals(that.password()))
          && ((this.diabetesType == null) ? (that.diabetesType() == null) : this.diabetesType.equals(that.diabetesType()))
          && ((this.name == null) ? (that.name() == null) : this.name.equals(that.name()))
          && ((this.phoneNumber == null) ? (that.phoneNumber() == null) : this.phoneNumber.equals(that.phoneNumber()))
          && (this.method.equals(that.method()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiply-then-XOR over the same six values that equals compares, so equal objects hash
    // alike, and a null string adds 0. Example: with only method set, h is 1000003 to the sixth
    // power wrapped to int, XOR method.hashCode().
    int h = 1;
    h *= 1000003;
    h ^= (email == null) ? 0 : this.email.hashCode();
    h *= 1000003;
    h ^= (password == null) ? 0 : this.password.hashCode();
    h *= 1000003;
    h ^= (diabetesType == null) ? 0 : this.diabetesType.hashCode();
    h *= 1000003;
    h ^= (name == null) ? 0 : this.name.hashCode();
    h *= 1000003;
    h ^= (phoneNumber == null) ? 0 : this.phoneNumber.hashCode();
    h *= 1000003;
    h ^= this.method.hashCode();
    return h;
  }

  /**
   * Mutable accumulator: setters store values without checks and return this for chaining, and
   * validation happens only in build().
   */
  static final class Builder extends LoginData.Builder {
    private String email;
    private String password;
    private String diabetesType;
    private String name;
    private String phoneNumber;
    private LoginMethods method;
    Builder() {
    }
    /**
     * Seeds every field from an existing LoginData, so a copy can be altered and rebuilt.
     */
    Builder(LoginData source) {
      this.email = source.email();
      this.password = source.password();
      this.diabetesType = source.diabetesType();
      this.name = source.name();
      this.phoneNumber = source.phoneNumber();
      this.method = source.method();
    }
    @Override
    public LoginData.Builder setEmail(@Nullable String email) {
      this.email = email;
      return this;
    }
    @Override
    public LoginData.Builder setPassword(@Nullable String password) {
      this.password = password;
      return this;
    }
    @Override
    public LoginData.Builder setDiabetesType(@Nullable String diabetesType) {
      this.diabetesType = diabetesType;
      return this;
    }
    @Override
    public LoginData.Builder setName(@Nullable String name) {
      this.name = name;
      return this;
    }
    @Override
    public LoginData.Builder setPhoneNumber(@Nullable String phoneNumber) {
      this.phoneNumber = phoneNumber;
      return this;
    }
    @Override
    public LoginData.Builder setMethod(LoginMethods method) {
      this.method = method;
      return this;
    }
    @Override
    public LoginData build() {
      // Names each absent required property. Method is the only one, so a builder without it
      // throws IllegalStateException with "Missing required properties: method" instead of
      // reaching the constructor's NullPointerException.
      String missing = "";
      if (this.method == null) {
        missing += " method";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_LoginData(
          this.email,
          this.password,
          this.diabetesType,
          this.name,
          this.phoneNumber,
          this.method);
    }
  }

}
