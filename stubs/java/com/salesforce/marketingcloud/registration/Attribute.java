/*
 * Stand-in for com.salesforce.marketingcloud.registration.Attribute (Marketing Cloud SDK, not
 * served by any registry): one key/value attribute of the registration.
 */
package com.salesforce.marketingcloud.registration;

public class Attribute {

    private final String key;
    private final String value;

    Attribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String key() {
        return key;
    }

    public String value() {
        return value;
    }
}
