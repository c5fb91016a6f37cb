/*
 * Stand-in for com.salesforce.marketingcloud.MarketingCloudConfig (Marketing Cloud SDK, not served
 * by any registry): the settings given to MarketingCloudSdk.init, kept as given.
 */
package com.salesforce.marketingcloud;

public class MarketingCloudConfig {

    final String applicationId;
    final String accessToken;
    final String gcmSenderId;

    private MarketingCloudConfig(Builder builder) {
        applicationId = builder.applicationId;
        accessToken = builder.accessToken;
        gcmSenderId = builder.gcmSenderId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String applicationId;
        private String accessToken;
        private String gcmSenderId;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        public Builder setNotificationSmallIconResId(int resId) {
            return this;
        }

        public Builder setNotificationChannelName(String name) {
            return this;
        }

        public Builder setOpenDirectRecipient(Class<?> activity) {
            return this;
        }

        public Builder setNotificationRecipient(Class<?> activity) {
            return this;
        }

        public Builder setAnalyticsEnabled(boolean enabled) {
            return this;
        }

        public Builder setGeofencingEnabled(boolean enabled) {
            return this;
        }

        public Builder setPiAnalyticsEnabled(boolean enabled) {
            return this;
        }

        public Builder setCloudPagesEnabled(boolean enabled) {
            return this;
        }

        public Builder setProximityEnabled(boolean enabled) {
            return this;
        }

        public MarketingCloudConfig build() {
            return new MarketingCloudConfig(this);
        }
    }
}
