/*
 * Holds shared string constants, namely key names such as "action", "email" and "deviceId" and
 * fixed literal values; it has no behaviour of its own.
 */
package com.cynevia.darioandroid.utils;

public final class GlobalConstants {

    public static final String ACTION = "action";
    public static final String EMAIL = "email";
    public static final String TITLE = "title";
    public static final String SUBJECT = "subject";
    public static final String TEXT = "text";
    public static final String URI = "uri";
    public static final String PRODUCT = "product";
    public static final String PHONE = "phone";
    public static final String CONTACT = "contact";
    public static final String OTHER = "other";
    public static final String IMAGE_RESOURCE = "image";
    public static final String LINK = "link";
    public static final String LINK_TEXT = "link_text";
    public static final String TIME = "time";
    public static final String EXTERNAL_DATA = "externalData";
    public static final String NAME = "name";
    public static final String USER = "user";
    public static final String REGION = "region";
    public static final String ID = "id";
    public static final String DEVICE_ID = "deviceId";
    public static final String GRANTED = "granted";
    public static final String TIMEZONE_OFFSET = "timezoneOffset";
    public static final String VERIFY_CODE = "verify_code";
    public static final String TIMEZONE = "timezone";
    public static final String SET = "set";
    /**
     * TRUE and FALSE hold the words "true" and "false", while LOCALE_TRUE and LOCALE_FALSE hold
     * the digits "1" and "0". The two pairs don't match each other in string comparisons.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String LOCALE_TRUE = "1";
    public static final String LOCALE_FALSE = "0";
    public static final String PASSWORD = "password";
    public static final String VALUE = "value";
    public static final String UNITS = "units";
    public static final String EXCHANGES_VALUE = "exchanges_value";
    /**
     * Capitalised, unlike TRUE and FALSE, so an exact equals check against "yes" fails.
     */
    public static final String YES = "Yes";
    public static final String NO = "No";
    /**
     * The four-letter string "null", not a null reference.
     */
    public static final String NULL = "null";
}
