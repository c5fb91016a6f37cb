/*
 * Immutable value holding the outcome of a user activation: whether a new region was applied, its
 * name, a success flag, and an optional error type and description. The nested Builder collects
 * the fields, and build() rejects a missing wasNewRegionApplied or success. equals and hashCode
 * cover all five fields and handle null for the three nullable ones.
 */
package com.cynevia.darioandroid.user.activation;

import android.support.annotation.Nullable;

final class AutoValue_UserActivationResponse extends UserActivationResponse {

  private final Boolean wasNewRegionApplied;
  private final String newRegionName;
  private final Boolean success;
  private final UserActivationErrorTypes error;
  private final String errorDescription;

  /**
   * Private, so instances come only from Builder.build(), which has already checked that the two
   * required Booleans are non-null.
   */
  private AutoValue_UserActivationResponse(
      Boolean wasNewRegionApplied,
      @Nullable String newRegionName,
      Boolean success,
      @Nullable UserActivationErrorTypes error,
      @Nullable String errorDescription) {
    this.wasNewRegionApplied = wasNewRegionApplied;
    this.newRegionName = newRegionName;
    this.success = success;
    this.error = error;
    this.errorDescription = errorDescription;
  }

  @Override
  public Boolean wasNewRegionApplied() {
    return wasNewRegionApplied;
  }

  @Nullable
  @Override
  public String newRegionName() {
    return newRegionName;
  }

  @Override
  public Boolean success() {
    return success;
  }

  @Nullable
  @Override
  public UserActivationErrorTypes error() {
    return error;
  }

  @Nullable
  @Override
  public String errorDescription() {
    return errorDescription;
  }

  @Override
  public String toString() {
    return "UserActivationResponse{"
        + "wasNewRegionApplied=" + wasNewRegionApplied + ", "
        + "newRegionName=" + newRegionName + ", "
        + "success=" + success + ", "
        + "error=" + error + ", "
        + "errorDescription=" + errorDescription
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UserActivationResponse) {
      UserActivationResponse that = (UserActivationResponse) o;
      // Compares through the accessors of any UserActivationResponse, so another implementation
      // with the same values counts as equal. The two required fields are dereferenced without a
      // null check because build() guarantees they are set.
      return (this.wasNewRegionApplied.equals(that.wasNewRegionApplied()))
           && (this.newRegionName == null ? that.newRegionName() == null : this.newRegionName.equals(that.newRegionName()))
           && (this.success.equals(that.success()))
           && (this.error == null ? that.error() == null : this.error.equals(that.error()))
           && (this.errorDescription == null ? that.errorDescription() == null : this.errorDescription.equals(that.errorDescription()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For each field, in declaration order, the hash is multiplied by 1000003 and then XORed with
    // the field's hash, using 0 for null. With wasNewRegionApplied TRUE (hash 1231), the first
    // step gives 1 * 1000003 = 1000003, and 1000003 ^ 1231 = 1001100. Overflow wraps silently as
    // int arithmetic.
    int h = 1;
    h *= 1000003;
    h ^= wasNewRegionApplied.hashCode();
    h *= 1000003;
    h ^= (newRegionName == null) ? 0 : newRegionName.hashCode();
    h *= 1000003;
    h ^= success.hashCode();
    h *= 1000003;
    h ^= (error == null) ? 0 : error.hashCode();
    h *= 1000003;
    h ^= (errorDescription == null) ? 0 : errorDescription.hashCode();
    return h;
  }

  static final class Builder extends UserActivationResponse.Builder {
    private Boolean wasNewRegionApplied;
    private String newRegionName;
    private Boolean success;
    private UserActivationErrorTypes error;
    private String errorDescription;
    Builder() {
    }
    /**
     * Copies every field from an existing response, so a caller can change a few fields and build
     * a new value.
     */
    Builder(UserActivationResponse source) {
      this.wasNewRegionApplied = source.wasNewRegionApplied();
      this.newRegionName = source.newRegionName();
      this.success = source.success();
      this.error = source.error();
      this.errorDescription = source.errorDescription();
    }
    @Override
    public UserActivationResponse.Builder setWasNewRegionApplied(Boolean wasNewRegionApplied) {
      this.wasNewRegionApplied = wasNewRegionApplied;
      return this;
    }
    @Override
    public UserActivationResponse.Builder setNewRegionName(@Nullable String newRegionName) {
      this.newRegionName = newRegionName;
      return this;
    }
    @Override
    public UserActivationResponse.Builder setSuccess(Boolean success) {
      this.success = success;
      return this;
    }
    @Override
    public UserActivationResponse.Builder setError(@Nullable UserActivationErrorTypes error) {
      this.error = error;
      return this;
    }
    @Override
    public UserActivationResponse.Builder setErrorDescription(@Nullable String errorDescription) {
      this.errorDescription = errorDescription;
      return this;
    }
    @Override
    public UserActivationResponse build() {
      // Collects the names of all missing required fields before failing. For example, with both
      // unset the message is "Missing required properties: wasNewRegionApplied success".
      String missing = "";
      if (wasNewRegionApplied == null) {
        missing += " wasNewRegionApplied";
      }
      if (success == null) {
        missing += " success";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_UserActivationResponse(
          this.wasNewRegionApplied,
          this.newRegionName,
          this.success,
          this.error,
          this.errorDescription);
    }
  }

}
