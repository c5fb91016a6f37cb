/*
 * Stand-in for com.salesforce.marketingcloud.MCLogListener (Marketing Cloud SDK, not served by any
 * registry): receives the SDK's log lines.
 */
package com.salesforce.marketingcloud;

public interface MCLogListener {

    void out(int level, String tag, String message, Throwable cause);
}
