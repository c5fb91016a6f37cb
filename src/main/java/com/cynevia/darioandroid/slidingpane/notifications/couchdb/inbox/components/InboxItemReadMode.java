/*
 * Lists how an item becomes read and maps the stored read_mode string to a constant. Unrecognised
 * names fall back to VIEW.
 */
package com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components;

public enum InboxItemReadMode {
    VIEW {
        @Override
        public String getReadModeName() {
            return MODE_VIEW;
        }
    },
    MANUAL {
        @Override
        public String getReadModeName() {
            return MODE_MANUAL;
        }
    },
    AUTOMATIC {
        @Override
        public String getReadModeName() {
            return MODE_AUTOMATIC;
        }
    };

    private static final String MODE_VIEW = "view";
    private static final String MODE_MANUAL = "manual";
    private static final String MODE_AUTOMATIC = "automatic";

    public static final int READ_MODE_STATE_UPDATE_DELAY = 2000;

    public abstract String getReadModeName();

    /**
     * Matching is exact and case-sensitive, so "Manual" gives VIEW, not MANUAL.
     */
    public static InboxItemReadMode getMode(String name) {
        switch (name) {
            case MODE_VIEW:
                return VIEW;
            case MODE_MANUAL:
                return MANUAL;
            case MODE_AUTOMATIC:
                return AUTOMATIC;
            default:
                return VIEW;
        }
    }
}
