/*
 * Stand-in for com.salesforce.marketingcloud.InitializationStatus (Marketing Cloud SDK, not served
 * by any registry): the outcome of MarketingCloudSdk.init.
 */
package com.salesforce.marketingcloud;

public class InitializationStatus {

    public enum Status {
        SUCCESS, COMPLETED_WITH_DEGRADED_FUNCTIONALITY, FAILED
    }

    private final Status status;

    InitializationStatus(Status status) {
        this.status = status;
    }

    public Status status() {
        return status;
    }

    public boolean isUsable() {
        return status != Status.FAILED;
    }

    /** A Google Play services status code; 0 means available. */
    public int playServicesStatus() {
        return 0;
    }

    public boolean messagingPermissionError() {
        return false;
    }

    public boolean sslProviderEnablementError() {
        return false;
    }
}
