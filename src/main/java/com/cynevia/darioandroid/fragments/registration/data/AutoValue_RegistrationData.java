/*
 * Holds one immutable set of registration fields, created only through the nested Builder. The
 * builder gathers values through chained setters. build then checks that email is set and passes
 * all six values to the private constructor. equals compares against any RegistrationData through
 * its accessors, treating the five nullable fields null-aware. hashCode mixes the same six fields,
 * so equal objects hash alike.
 */
package com.cynevia.darioandroid.fragments.registration.data;

import android.support.annotation.Nullable;

final class AutoValue_RegistrationData extends RegistrationData {

  /**
   * email is the one field treated as non-null: equals and hashCode dereference it without a null
   * check.
   */
  private final String email;
  private final String password;
  private final String name;
  private final String lastName;
  private final String phone;
  private final String diabetesType;

  /**
   * Private, so instances come only from Builder.build, which has already rejected a null email.
   */
  private AutoValue_RegistrationData(
      final String email,
      @Nullable final String password,
      @Nullable final String name,
      @Nullable final String lastName,
      @Nullable final String phone,
      @Nullable final String diabetesType) {
    this.email = email;
    this.password = password;
    this.name = name;
    this.lastName = lastName;
    this.phone = phone;
    this.diabetesType = diabetesType;
  }

  @Override
  public String email() {
    return email;
  }

  @Override
  @Nullable
  public String password() {
    return password;
  }

  @Override
  @Nullable
  public String name() {
    return name;
  }

  @Override
  @Nullable
  public String lastName() {
    return lastName;
  }

  @Override
  @Nullable
  public String phone() {
    return phone;
  }

  @Override
  @Nullable
  public String diabetesType() {
    return diabetesType;
  }

  @Override
  public String toString() {
    return "RegistrationData{"
        + "email=" + email + ", "
        + "password=" + password + ", "
        + "name=" + name + ", "
        + "lastName=" + lastName + ", "
        + "phone=" + phone + ", "
        + "diabetesType=" + diabetesType
        + "}";
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RegistrationData) {
      RegistrationData that = (RegistrationData) o;
      // Reads the other object through its accessors rather than its fields, so any
      // RegistrationData with the same six values counts as equal. A nullable field matches when
      // both sides are null.
      return email.equals(that.email())
          && (password == null ? that.password() == null : password.equals(that.password()))
          && (name == null ? that.name() == null : name.equals(that.name()))
          && (lastName == null ? that.lastName() == null : lastName.equals(that.lastName()))
          && (phone == null ? that.phone() == null : phone.equals(that.phone()))
          && (diabetesType == null ? that.diabetesType() == null : diabetesType.equals(that.diabetesType()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in one field's hash, with null counting as 0. Field
    // order therefore changes the result, and int overflow simply wraps.
    int h = 1;
    h *= 1000003;
    h ^= email.hashCode();
    h *= 1000003;
    h ^= (password == null) ? 0 : password.hashCode();
    h *= 1000003;
    h ^= (name == null) ? 0 : name.hashCode();
    h *= 1000003;
    h ^= (lastName == null) ? 0 : lastName.hashCode();
    h *= 1000003;
    h ^= (phone == null) ? 0 : phone.hashCode();
    h *= 1000003;
    h ^= (diabetesType == null) ? 0 : diabetesType.hashCode();
    return h;
  }

  static final class Builder extends RegistrationData.Builder {
    /**
     * These stay null until set, and build checks only email, so the other five may reach the
     * instance as null.
     */
    private String email;
    private String password;
    private String name;
    private String lastName;
    private String phone;
    private String diabetesType;

    Builder() {
    }

    /**
     * Copies every value from an existing instance so a caller can change some fields and build a
     * new one.
     */
    Builder(final RegistrationData source) {
      email = source.email();
      password = source.password();
      name = source.name();
      lastName = source.lastName();
      phone = source.phone();
      diabetesType = source.diabetesType();
    }

    @Override
    public RegistrationData.Builder setEmail(final String email) {
      this.email = email;
      return this;
    }

    @Override
    public RegistrationData.Builder setPassword(@Nullable final String password) {
      this.password = password;
      return this;
    }

    @Override
    public RegistrationData.Builder setName(@Nullable final String name) {
      this.name = name;
      return this;
    }

    @Override
    public RegistrationData.Builder setLastName(@Nullable final String lastName) {
      this.lastName = lastName;
      return this;
    }

    @Override
    public RegistrationData.Builder setPhone(@Nullable final String phone) {
      this.phone = phone;
      return this;
    }

    @Override
    public RegistrationData.Builder setDiabetesType(@Nullable final String diabetesType) {
      this.diabetesType = diabetesType;
      return this;
    }

    @Override
    public RegistrationData build() {
      // Collects the names of unset required properties, of which email is the only one. A builder
      // never given an email throws IllegalStateException with the message "Missing required
      // properties: email".
      String missing = "";
      if (email == null) {
        missing += " email";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RegistrationData(
          this.email,
          this.password,
          this.name,
          this.lastName,
          this.phone,
          this.diabetesType);
    }
  }
}
