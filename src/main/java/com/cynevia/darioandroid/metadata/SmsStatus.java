/*
 * Outcome of sending an SMS, with a lowercase string form used in metadata.
 */
package com.cynevia.darioandroid.metadata;

public enum SmsStatus {
    SUCCESS("success"), FAILED("failed"), CANCELED("canceled");


    private final String value;

    private SmsStatus(String value) {
        this.value = value;
    }

    /**
     * Returns the lowercase value, so FAILED gives "failed", while name() still returns "FAILED".
     */
    @Override
    public String toString() {
        return value;
    }
}
