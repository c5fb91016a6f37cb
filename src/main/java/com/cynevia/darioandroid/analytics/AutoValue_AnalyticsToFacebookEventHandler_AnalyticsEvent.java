/*
 * Immutable value form of AnalyticsEvent. It rejects a null name, stores params as given, and
 * bases equality and hash on both the name and the params. That makes instances usable as HashMap
 * keys in the Facebook translation table.
 */
package com.cynevia.darioandroid.analytics;

import android.support.annotation.Nullable;

import java.util.Map;

final class AutoValue_AnalyticsToFacebookEventHandler_AnalyticsEvent extends AnalyticsToFacebookEventHandler.AnalyticsEvent {

  private final String analyticsEventName;
  private final Map<String, String> analyticsEventParams;

  AutoValue_AnalyticsToFacebookEventHandler_AnalyticsEvent(
      String analyticsEventName,
      @Nullable Map<String, String> analyticsEventParams) {
    // A null name fails here, which is why isAllowed checks for null before creating a key.
    if (analyticsEventName == null) {
      throw new NullPointerException("Null analyticsEventName");
    }
    this.analyticsEventName = analyticsEventName;
    this.analyticsEventParams = analyticsEventParams;
  }

  @Override
  String analyticsEventName() {
    return analyticsEventName;
  }

  @Override
  @Nullable
  Map<String, String> analyticsEventParams() {
    return analyticsEventParams;
  }

  @Override
  public String toString() {
    return "AnalyticsEvent{"
        + "analyticsEventName=" + analyticsEventName + ", "
        + "analyticsEventParams=" + analyticsEventParams
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AnalyticsToFacebookEventHandler.AnalyticsEvent) {
      AnalyticsToFacebookEventHandler.AnalyticsEvent that = (AnalyticsToFacebookEventHandler.AnalyticsEvent) o;
      // Null params equal only null params; non-null params compare map contents, so {} and null
      // differ.
      return (this.analyticsEventName.equals(that.analyticsEventName()))
           && ((this.analyticsEventParams == null) ? (that.analyticsEventParams() == null) : this.analyticsEventParams.equals(that.analyticsEventParams()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Computes h = ((1*1000003) ^ nameHash) * 1000003 ^ paramsHash with silent int overflow. Null
    // params add 0, and equal maps give equal hashes, which keeps the result consistent with
    // equals.
    int h = 1;
    h *= 1000003;
    h ^= this.analyticsEventName.hashCode();
    h *= 1000003;
    h ^= (analyticsEventParams == null) ? 0 : this.analyticsEventParams.hashCode();
    return h;
  }

}
