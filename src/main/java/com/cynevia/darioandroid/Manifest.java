/*
 * Collects permission name strings as constants so code can refer to them without repeating the
 * literal text.
 */
package com.cynevia.darioandroid;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.cynevia.darioandroid.permission.C2D_MESSAGE";
    public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
  }
}
