/*
 * Keeps a snapshot of the phone's Bluetooth, battery, airplane mode, Wi-Fi, provider and charging
 * state, and persists it as a JSON string. toJsonString writes every field under a fixed key, and
 * fromJson reads the same keys back. Several key spellings differ from the field names, so the two
 * methods must be changed together. Empty input, or any missing or mistyped key, yields a state
 * with the defaults declared on the fields.
 */
package com.lorvivel.sync;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PhoneState
{
  /**
   * These initial values are what fromJson hands back for empty or unreadable input.
   */
  public boolean airPlaneWasOn = false;
  public boolean batteryWasOk = true;
  public boolean bluetoothWasOn = true;
  public boolean charging;
  public long lastGoogleReceiverTrigger;
  public String lastKnownWifiBssid = "";
  public int lastKnownWifiRssi = -1;
  public String lastKnownWifiSsid = "";
  public String providersString = "";
  public boolean wifiEnabled = true;
  
  public final String toJsonString()
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      // Key names are part of the stored format. For example, batteryWasOk is saved as
      // "batteryWasOK" and lastGoogleReceiverTrigger as "lastTimeGoogleReceiverTriggered".
      localJSONObject.put("bluetoothWasOn", this.bluetoothWasOn);
      localJSONObject.put("batteryWasOK", this.batteryWasOk);
      localJSONObject.put("airPlaneWasOn", this.airPlaneWasOn);
      localJSONObject.put("wifiEnabled", this.wifiEnabled);
      localJSONObject.put("providersString", this.providersString);
      localJSONObject.put("isCharging", this.charging);
      localJSONObject.put("lastKnownWifiSSID", this.lastKnownWifiSsid);
      localJSONObject.put("lastKnownWifiBSSID", this.lastKnownWifiBssid);
      localJSONObject.put("lastKnownWifiRssi", this.lastKnownWifiRssi);
      localJSONObject.put("lastTimeGoogleReceiverTriggered", this.lastGoogleReceiverTrigger);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    return localJSONObject.toString();
  }
  
  public static PhoneState fromJson(String jsonData) {
    // A null or empty string skips parsing and yields the defaults.
    if (TextUtils.isEmpty(jsonData)) {
      return new PhoneState();
    }
    try
    {
      JSONObject localJSONObject = new JSONObject(jsonData);
      // The get methods throw when a key is missing, so one absent key discards every value
      // already read and returns the defaults.
      boolean bluetoothWasOn = localJSONObject.getBoolean("bluetoothWasOn");
      boolean batteryWasOK = localJSONObject.getBoolean("batteryWasOK");
      boolean airPlaneWasOn = localJSONObject.getBoolean("airPlaneWasOn");
      boolean wifiEnabled = localJSONObject.getBoolean("wifiEnabled");
      String providersString = localJSONObject.getString("providersString");
      boolean isCharging = localJSONObject.getBoolean("isCharging");
      String lastKnownWifiSSID = localJSONObject.getString("lastKnownWifiSSID");
      String lastKnownWifiBSSID = localJSONObject.getString("lastKnownWifiBSSID");
      int lastKnownWifiRssi = localJSONObject.getInt("lastKnownWifiRssi");
      long lastTimeGoogleReceiverTriggered = localJSONObject.getLong("lastTimeGoogleReceiverTriggered");

      return new PhoneState(bluetoothWasOn, batteryWasOK, airPlaneWasOn,
              wifiEnabled, providersString, isCharging,
              lastKnownWifiSSID, lastKnownWifiBSSID, lastKnownWifiRssi,
              lastTimeGoogleReceiverTriggered);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
            return new PhoneState();
    }
  }

  /**
   * Private, so only fromJson builds a state from parsed values; the public fields stay writable
   * afterward.
   */
  private PhoneState(boolean bluetoothWasOn, boolean batteryWasOK, boolean airPlaneWasOn,
                     boolean wifiEnabled, String providersString, boolean isCharging,
                     String lastKnownWifiSSID, String lastKnownWifiBSSID,
                     int lastKnownWifiRssi, long lastTimeGoogleReceiverTriggered) {
    this.bluetoothWasOn = bluetoothWasOn;
    this.batteryWasOk = batteryWasOK;
    this.airPlaneWasOn = airPlaneWasOn;
    this.wifiEnabled = wifiEnabled;
    this.providersString = providersString;
    this.charging = isCharging;
    this.lastKnownWifiSsid = lastKnownWifiSSID;
    this.lastKnownWifiBssid = lastKnownWifiBSSID;
    this.lastKnownWifiRssi = lastKnownWifiRssi;
    this.lastGoogleReceiverTrigger = lastTimeGoogleReceiverTriggered;
  }
  
  /**
   * Private, so code outside this class obtains instances only through fromJson.
   */
  private PhoneState()
  {
  }
}
