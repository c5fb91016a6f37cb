package com.cynevia.darioandroid.checkUpCall.picker;

/**
 * One call slot of the time wheel: start and end in seconds, shown by its label.
 */
public class TimePickHolder {

    private final int start;
    private final int end;
    private final String label;

    public TimePickHolder(int start, int end, String label) {
        this.start = start;
        this.end = end;
        this.label = label;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public String toString() {
        return label;
    }
}
