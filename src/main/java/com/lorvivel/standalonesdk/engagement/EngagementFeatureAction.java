package com.lorvivel.standalonesdk.engagement;

/**
 * What the user did with a feature; sent lower-cased as the engagement's action.
 */
public enum EngagementFeatureAction {
    START,
    END
}
