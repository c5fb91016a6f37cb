package com.cynevia.darioandroid.fragments.membership.state;

/**
 * Enum represent possible states of DarioElement on Membership program screen.
 */

public enum ItemState {

    DISABLED(0), ENABLED(1), LOCKED(2);

    private final int mValue;

    ItemState(int value) {
        mValue = value;
    }

    public int getmValue() {
        return mValue;
    }

    /**
     * Returns ItemState value by given integer
     *
     * @param num integer value
     * @return ItemState value
     */
    public static ItemState of(int num) {

        ItemState[] states = values();

        // Any number outside 0..2, negatives included, maps to DISABLED instead of throwing. For
        // example, of(5) and of(-1) both give DISABLED.
        if (num < 0 || num > states.length - 1)
            return DISABLED;

        // The lookup goes by mValue, not by position, so the two agree only while values stay 0,
        // 1, 2.
        for (ItemState state : states) {
            if (state.getmValue() == num)
                return state;
        }

        return DISABLED;
    }
}
