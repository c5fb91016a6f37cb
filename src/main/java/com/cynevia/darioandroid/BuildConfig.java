package com.cynevia.darioandroid;

import com.cynevia.darioandroid.utils.DarioEnvironment;

/**
 * Build settings. Android writes this class per build type; here the build type is a setting read
 * at start, as the host settings are: the system property dario.environment (DEV for the dev
 * build), production by default.
 */
public final class BuildConfig {
    public static final DarioEnvironment ENVIRONMENT =
            DarioEnvironment.valueOf(System.getProperty("dario.environment", DarioEnvironment.PRODUCTION.name()));
}
