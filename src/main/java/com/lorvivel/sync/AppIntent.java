/*
 * Carries an application id and writes it into an Android Intent as an extra; subclasses add more
 * extras after calling this one.
 */
package com.lorvivel.sync;

import android.content.Intent;

public class AppIntent
{
  public String appId;

  public void writeToIntent(Intent intent) {
    intent.putExtra("com.lorvivel.android.EXTRA_APP_ID", this.appId);
  }

  public AppIntent(String applicationId) {
    this.appId = applicationId;
  }
}
