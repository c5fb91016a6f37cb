/*
 * Immutable value type for a time range whose start string is required and whose end string may be
 * null, with equality and hashing based on both values.
 */
package com.cynevia.darioandroid.popups;

import android.support.annotation.Nullable;

final class AutoValue_TimeRangeInMilliseconds extends TimeRangeInMilliseconds {

  private final String fromPointInTimeInSeconds;
  private final String toPointInTimeInSeconds;

  AutoValue_TimeRangeInMilliseconds(
      String fromPointInTimeInSeconds,
      @Nullable String toPointInTimeInSeconds) {
    // Rejecting a null start here lets equals and hashCode dereference it without checks.
    if (fromPointInTimeInSeconds == null) {
      throw new NullPointerException("Null fromPointInTimeInSeconds");
    }
    this.fromPointInTimeInSeconds = fromPointInTimeInSeconds;
    this.toPointInTimeInSeconds = toPointInTimeInSeconds;
  }

  @Override
  public String fromPointInTimeInSeconds() {
    return fromPointInTimeInSeconds;
  }

  @Nullable
  @Override
  public String toPointInTimeInSeconds() {
    return toPointInTimeInSeconds;
  }

  @Override
  public String toString() {
    return "TimeRangeInMilliseconds{"
        + "fromPointInTimeInSeconds=" + fromPointInTimeInSeconds + ", "
        + "toPointInTimeInSeconds=" + toPointInTimeInSeconds
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any TimeRangeInMilliseconds is accepted and compared through its accessors, so a different
    // implementation holding equal strings is equal.
    if (o instanceof TimeRangeInMilliseconds) {
      TimeRangeInMilliseconds that = (TimeRangeInMilliseconds) o;
      return (this.fromPointInTimeInSeconds.equals(that.fromPointInTimeInSeconds()))
           && (this.toPointInTimeInSeconds == null ? that.toPointInTimeInSeconds() == null : this.toPointInTimeInSeconds.equals(that.toPointInTimeInSeconds()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    // Multiplying by 1000003 before mixing in each field makes field order matter, and int
    // overflow just wraps. A null end adds 0.
    h *= 1000003;
    h ^= this.fromPointInTimeInSeconds.hashCode();
    h *= 1000003;
    h ^= (toPointInTimeInSeconds == null) ? 0 : this.toPointInTimeInSeconds.hashCode();
    return h;
  }

}
