/*
 * Empty type that KnownDevicesFetcherCallback keeps a reference to.
 */
package com.lorvivel.sync;

public final class DevicesRequestExecutor {
}
