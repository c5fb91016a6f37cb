package com.lorvivel.android.consts;

/**
 * Constants shared across the SDK. The enums travel as ordinals in intent extras.
 */
public class Consts {

    public static final String EXTRA_SOURCE = "com.lorvivel.android.EXTRA_SOURCE";

    /**
     * How a device-state value was logged: by a periodic read or on a change.
     */
    public enum Source {
        continuous,
        onChange
    }

    /**
     * What a state alert is about.
     */
    public enum LorvivelStateAlert {
        None,
        Permission,
        Sensor
    }

    /**
     * Which picker PickersActivity opens.
     */
    public enum PickersSelection {
        None,
        Services,
        Places,
        Date,
        Time,
        Name
    }

    /**
     * Caller data handed through a picker flow.
     */
    public enum PickersCookie {
        None
    }

    /**
     * The ids of the SDK's scheduled jobs. Only int constants go here: logout cancels each one.
     */
    public static class JobIds {
        public static final int STOP_CUSTOM_STEP_DETECTOR = 802160640;
        public static final int RAW_DATA_SYNC = 802160642;
        public static final int SECONDARY_SYNC = 802160645;
        public static final int KEEP_ALIVE = 802160647;
        public static final int PUSH_REQUEST = 802160651;
    }
}
