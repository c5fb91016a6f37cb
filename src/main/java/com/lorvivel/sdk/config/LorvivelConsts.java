package com.lorvivel.sdk.config;

/**
 * Keys the SDK shares with the apps it reports to.
 */
public class LorvivelConsts {

    public static final String EXTRA_ERROR_CODE = "com.lorvivel.android.EXTRA_ERROR_CODE";
}
