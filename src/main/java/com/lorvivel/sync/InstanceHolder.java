package com.lorvivel.sync;

/**
 * Exposes one public static field; nothing shown assigns it.
 */
public final class InstanceHolder {
  public static InstanceHolder instance;
}
