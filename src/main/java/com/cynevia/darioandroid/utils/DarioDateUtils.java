/*
 * Time helpers: the current Unix time in whole seconds, and the first and last millisecond of a
 * Joda DateTime's day in its own time zone, returned as decimal strings.
 */
package com.cynevia.darioandroid.utils;

import org.joda.time.DateTime;

public final class DarioDateUtils {

  public static long getCurrentTimeInEpoch() {
    return System.currentTimeMillis() / 1000;
  }

  public static String getStartOfDayInMilliseconds(DateTime now) {
    return String.valueOf(now.withTime(0, 0, 0, 0).getMillis());
  }

  public static String getEndOfDayInMilliseconds(DateTime now) {
    return String.valueOf(now.withTime(23, 59, 59, 999).getMillis());
  }
}
