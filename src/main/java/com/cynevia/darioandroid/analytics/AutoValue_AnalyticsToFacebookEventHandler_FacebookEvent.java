/*
 * Immutable value form of FacebookEvent, which holds a required name and an optional Bundle. It
 * defines equality, hash and a readable toString, which FacebookEventLogger logs.
 */
package com.cynevia.darioandroid.analytics;

import android.os.Bundle;
import android.support.annotation.Nullable;

final class AutoValue_AnalyticsToFacebookEventHandler_FacebookEvent extends AnalyticsToFacebookEventHandler.FacebookEvent {

  private final String facebookEventName;
  private final Bundle facebookEventParams;

  AutoValue_AnalyticsToFacebookEventHandler_FacebookEvent(
      String facebookEventName,
      @Nullable Bundle facebookEventParams) {
    // A null name fails at construction, so facebookEventName() never returns null.
    if (facebookEventName == null) {
      throw new NullPointerException("Null facebookEventName");
    }
    this.facebookEventName = facebookEventName;
    this.facebookEventParams = facebookEventParams;
  }

  @Override
  String facebookEventName() {
    return facebookEventName;
  }

  @Override
  @Nullable
  Bundle facebookEventParams() {
    return facebookEventParams;
  }

  @Override
  public String toString() {
    return "FacebookEvent{"
        + "facebookEventName=" + facebookEventName + ", "
        + "facebookEventParams=" + facebookEventParams
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AnalyticsToFacebookEventHandler.FacebookEvent) {
      AnalyticsToFacebookEventHandler.FacebookEvent that = (AnalyticsToFacebookEventHandler.FacebookEvent) o;
      // Params are compared with Bundle.equals, which Bundle inherits from Object. Two events are
      // equal only when both Bundles are null or they are the same Bundle instance.
      return (this.facebookEventName.equals(that.facebookEventName()))
           && ((this.facebookEventParams == null) ? (that.facebookEventParams() == null) : this.facebookEventParams.equals(that.facebookEventParams()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.facebookEventName.hashCode();
    h *= 1000003;
    // Bundle's hashCode is identity-based, so the hash follows the same instance rule as equals.
    h ^= (facebookEventParams == null) ? 0 : this.facebookEventParams.hashCode();
    return h;
  }

}
