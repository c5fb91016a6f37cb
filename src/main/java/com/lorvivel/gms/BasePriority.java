package com.lorvivel.gms;

/**
 * Location request priorities, with the values the location services take.
 */
public class BasePriority {

    public enum PriorityLevel {
        PRIORITY_HIGH_ACCURACY(100),
        PRIORITY_BALANCED_POWER_ACCURACY(102),
        PRIORITY_LOW_POWER(104),
        PRIORITY_NO_POWER(105);

        public final int value;

        PriorityLevel(int value) {
            this.value = value;
        }
    }
}
