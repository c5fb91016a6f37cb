package com.cynevia.darioandroid;

import com.cynevia.darioandroid.utils.DarioEnvironment;

/**
 * Build settings (written by hand: the Maven build does not generate this class).
 */
public final class BuildConfig {
    public static final DarioEnvironment ENVIRONMENT = DarioEnvironment.PRODUCTION;
}
