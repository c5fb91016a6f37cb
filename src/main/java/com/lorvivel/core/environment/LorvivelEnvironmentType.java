package com.lorvivel.core.environment;

/**
 * The server environment the SDK talks to. Stored by ordinal in the preferences.
 */
public enum LorvivelEnvironmentType {
    PRODUCTION,
    STAGING
}
