package com.lorvivel.core.engagement;

/**
 * Kinds of engagement records. Stored by ordinal in the engagements table.
 */
public enum LorvivelEngagementType {
    SESSION,
    FEATURE,
    ATTEMPT,
    PUSH
}
