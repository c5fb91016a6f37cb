package com.cynevia.darioandroid.personalization.lorvivel;

import android.support.annotation.Nullable;

/**
 * Value class: equality and hash depend only on lorvivelId and lorvivelToken, and either may be null.
 */
final class AutoValue_LorvivelUserDetails extends LorvivelUserDetails {

  private final String lorvivelId;
  private final String lorvivelToken;

  AutoValue_LorvivelUserDetails(
      @Nullable String lorvivelId,
      @Nullable String lorvivelToken) {
    this.lorvivelId = lorvivelId;
    this.lorvivelToken = lorvivelToken;
  }

  @Override
  @Nullable
  String lorvivelId() {
    return lorvivelId;
  }

  @Override
  @Nullable
  String lorvivelToken() {
    return lorvivelToken;
  }

  @Override
  public String toString() {
    return "LorvivelUserDetails{"
        + "lorvivelId=" + lorvivelId + ", "
        + "lorvivelToken=" + lorvivelToken
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any LorvivelUserDetails through its accessors, so another implementation with
    // the same fields is equal.
    if (o instanceof LorvivelUserDetails) {
      LorvivelUserDetails that = (LorvivelUserDetails) o;
      return ((this.lorvivelId == null) ? (that.lorvivelId() == null) : this.lorvivelId.equals(that.lorvivelId()))
          && ((this.lorvivelToken == null) ? (that.lorvivelToken() == null) : this.lorvivelToken.equals(that.lorvivelToken()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    // Each field is mixed by multiplying by 1000003 and then XOR-ing; a null field contributes 0,
    // which agrees with equals treating two nulls as equal.
    h *= 1000003;
    h ^= (lorvivelId == null) ? 0 : this.lorvivelId.hashCode();
    h *= 1000003;
    h ^= (lorvivelToken == null) ? 0 : this.lorvivelToken.hashCode();
    return h;
  }

}
