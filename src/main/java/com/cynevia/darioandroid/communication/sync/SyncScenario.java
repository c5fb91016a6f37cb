/*
 * Sets sync pacing per network condition: each constant returns an events count and a repeat
 * interval in milliseconds, and all share a zero first-run delay. UNLIMITED_INTERNET returns null
 * for the count, while LIMITED_INTERNET returns 1 and NO_INTERNET returns 15.
 */
package com.cynevia.darioandroid.communication.sync;

public enum SyncScenario {
    UNLIMITED_INTERNET {
        @Override
        public Integer getEventsCount() {
            // Null here, unlike the other constants, which return a number.
            return null;
        }

        @Override
        public long getSyncInterval() {
            return SYNC_INTERVAL_UNLIMITED_INTERNET;
        }
    },
    LIMITED_INTERNET {
        @Override
        public Integer getEventsCount() {
            return EVENTS_COUNT_LIMITED_INTERNET;
        }

        @Override
        public long getSyncInterval() {
            return SYNC_INTERVAL_LIMITED_INTERNET;
        }
    },
    NO_INTERNET {
        @Override
        public Integer getEventsCount() {
            return EVENTS_COUNT_NO_INTERNET;
        }

        @Override
        public long getSyncInterval() {
            return SYNC_INTERVAL_NO_INTERNET;
        }
    };

    /**
     * sync interval in millis
     */
    private static final long SYNC_INTERVAL_UNLIMITED_INTERNET = 10L * 1000; // 10 seconds
    private static final long SYNC_INTERVAL_LIMITED_INTERNET = 10L * 1000; // 10 seconds
    /**
     * 15 * 60 * 1000 gives 900,000 ms between runs, against 10,000 ms for the two internet cases.
     */
    private static final long SYNC_INTERVAL_NO_INTERNET = 15L * 60L * 1000; // 15 minutes

    public long getFirstExecutionDelay() {
        // Always 0 ms, so the first run starts without delay for every constant.
        return 0 * 1000;
    }

    private static final int EVENTS_COUNT_LIMITED_INTERNET = 1;
    private static final int EVENTS_COUNT_NO_INTERNET = 15;

    /**
     * 10 minutes
     */
    public static final long MAX_TIME_MILLIS_ON_MOBILE = 10 * 60 * 1000;

    /**
     * 3 days
     */
    public static final long MAX_TIME_MILLIS_WITHOUT_SYNC = 3 * 24 * 60 * 60 * 1000;

    /**
     * Each constant overrides both abstract methods, and a new constant must do the same or the
     * enum will not compile.
     */
    public abstract Integer getEventsCount();

    public abstract long getSyncInterval();
}
