/*
 * Lazily created singleton handler for the "running_mode" table. toJson turns one cursor row into
 * an activity record with the fixed activityType "running", the mode column as state, and the
 * timestamp column.
 */
package com.lorvivel.sync;

import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

final public class RunningModeHandler extends BaseTableHandler {

  private static RunningModeHandler instance;

  public static RunningModeHandler getInstance() {
    if (instance == null) {
      instance = new RunningModeHandler();
    }
    return instance;
  }

  @Override
  protected final String getTableName() {
    return "running_mode";
  }

  @Override
  public final JSONObject toJson(Cursor cursor, SyncSource syncSource) {
    JSONObject runningJson = new JSONObject();
    try {
      runningJson.put("activityType", "running");
      runningJson.put("state", cursor.getString(cursor.getColumnIndex("mode")));
      runningJson.put("timestamp", cursor.getInt(cursor.getColumnIndex("timestamp")));
      // syncSource is added only when non-null, so callers may pass null to leave the key out.
      if (syncSource != null) runningJson.put("syncSource", syncSource);
    } catch (JSONException e1) {
      e1.printStackTrace();
    }
    return runningJson;
  }
}
