/*
 * Adds a device name extra to the app-id intent payload. writeToIntent writes the app id through
 * the superclass first, then the name.
 */
package com.lorvivel.sync;

import android.content.Intent;

public final class DeviceNameIntent extends AppIntent
{
  private String deviceName;

  public DeviceNameIntent(String applicationId, String deviceName) {
    super(applicationId);
    this.deviceName = deviceName;
  }
  
  @Override
  public final void writeToIntent(Intent intent)
  {
    super.writeToIntent(intent);
    intent.putExtra("com.lorvivel.android.EXTRA_DEVICE_NAME", this.deviceName);
  }
}
