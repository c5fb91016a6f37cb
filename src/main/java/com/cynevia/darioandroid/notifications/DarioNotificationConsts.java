/*
 * Bit flags for notification masks; each notification's getMask returns one of these, so several
 * can be combined with OR and tested with AND.
 */
package com.cynevia.darioandroid.notifications;

public class DarioNotificationConsts {
    /**
     * Zero sets no bit, so a mask of DN_NONE matches no flag when tested with AND.
     */
    public static final long DN_NONE = 0;
    public static final long DN_JACK_DISCONNECTED = 1 << 0;
    public static final long DN_JACK_CONNECTED = 1 << 1;
    public static final long DN_FSK_CONNECTED = 1 << 2;
    public static final long DN_CONNECT = 1 << 3;
    public static final long DN_DEVICE_INFO = 1 << 4;
    public static final long DN_NO_STRIP = 1 << 5;
    public static final long DN_FRESH_STRIP = 1 << 6;
    public static final long DN_BAD_STRIP = 1 << 7;
    /**
     * Bit 9 is check strip and bit 8 (next line) is measuring, so declaration order here does not
     * follow bit order; each bit is still used once.
     */
    public static final long DN_CHECK_STRIP = 1 << 9;
    public static final long DN_MEASURING = 1 << 8;
    public static final long DN_RESULT = 1 << 10;
    public static final long DN_LOGIN = 1 << 11;
    public static final long DN_LOGOUT = 1 << 12;
    public static final long DN_SHUTDOWN = 1 << 13;
    public static final long DN_SIGNAL_INTEGRITY = 1 << 14;
    public static final long DN_SCREEN_CHANGE = 1 << 15;
    public static final long DN_BATTERY_DATA = 1 << 16;

}
