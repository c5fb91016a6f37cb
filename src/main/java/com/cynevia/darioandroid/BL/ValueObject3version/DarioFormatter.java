/*
 * Common contract for the date and decimal formatters: converting between text and numbers, plus a
 * min/max range and clamping.
 */
package com.cynevia.darioandroid.BL.ValueObject3version;

public interface DarioFormatter {
    void setMinimum(float min);
    float getMaximum();
    float getMinimum();
    void setMaximum(float max);
    Number parse(String source);
    String format(Number number) ;
    Number getInRangeValue(Number number);
}
