package com.lorvivel.sync;

/**
 * Exposes one public static field, which GeneralCommands fills lazily.
 */
public final class InstanceHolder {
  public static InstanceHolder instance;
}
