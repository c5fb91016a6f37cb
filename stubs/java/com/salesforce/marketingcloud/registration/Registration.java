/*
 * Stand-in for com.salesforce.marketingcloud.registration.Registration (Marketing Cloud SDK, not
 * served by any registry): what a commit of the registration sent, as the registration listeners
 * get it.
 */
package com.salesforce.marketingcloud.registration;

import java.util.Collections;
import java.util.Set;

public class Registration {

    private final String deviceId;
    private final String systemToken;
    private final String contactKey;
    private final Set<Attribute> attributes;
    private final String locale;

    Registration(String deviceId, String systemToken, String contactKey, Set<Attribute> attributes, String locale) {
        this.deviceId = deviceId;
        this.systemToken = systemToken;
        this.contactKey = contactKey;
        this.attributes = Collections.unmodifiableSet(attributes);
        this.locale = locale;
    }

    public String deviceId() {
        return deviceId;
    }

    public String systemToken() {
        return systemToken;
    }

    public String contactKey() {
        return contactKey;
    }

    public Set<Attribute> attributes() {
        return attributes;
    }

    public Set<String> tags() {
        return Collections.emptySet();
    }

    public String locale() {
        return locale;
    }
}
