/*
 * Records a glucometer's version, model, serial, battery reading and encoded glucometer id. The
 * event can be filled from a json-simple JSONObject, from a DriverDevice, or through its setters.
 * Every constructor sets the type "batteryVoltageEvent". toJson appends the five device values
 * after the base fields.
 */
package com.cynevia.darioandroid.database.event;

import com.google.gson.JsonObject;
import com.cynevia.darioandroid.glucometer.DriverDevice;

import org.json.simple.JSONObject;

public class DarioEventBatteryVoltage extends DarioEventBase {
    private int version;
    private int model;
    private int serial;
    /**
     * Boxed, so it can be absent; Gson writes a null Number as JSON null in toJson.
     */
    private Integer batteryData;
    private long glucometerID;

    public DarioEventBatteryVoltage() {
        this.setType("batteryVoltageEvent");
    }

    /**
     * Each key is optional, and a missing key leaves its field at 0, or null for batteryData.
     * Values are parsed from toString(), so both 12 and "12" are accepted. A non-numeric value
     * throws NumberFormatException.
     */
    public DarioEventBatteryVoltage(JSONObject jsonObject) {
        if (jsonObject.get("version") != null)
            this.version = Integer.parseInt(jsonObject.get("version").toString());
        if ((jsonObject.get("model") != null))
            this.model = Integer.parseInt(jsonObject.get("model").toString());
        if ((jsonObject.get("serial") != null))
            this.serial = Integer.parseInt(jsonObject.get("serial").toString());
        if (jsonObject.get("batteryData") != null)
            this.batteryData = Integer.parseInt(jsonObject.get("batteryData").toString());
        if (jsonObject.get("glucometerID") != null)
            this.glucometerID = Long.parseLong(jsonObject.get("glucometerID").toString());
        this.setType("batteryVoltageEvent");
    }

    /**
     * Copies the current readings from the device; glucometerID comes from the device's encoded
     * model, version and serial.
     */
    public DarioEventBatteryVoltage(DriverDevice driverDevice) {
        this.version = driverDevice.getVersion();
        this.model = driverDevice.getModel();
        this.serial = driverDevice.getSerial();
        this.batteryData = driverDevice.getBatteryData();
        this.glucometerID = driverDevice.getEncodedGlucometerModelVersionSerial();
        this.setType("batteryVoltageEvent");
    }

    @Override
    public JsonObject toJson(Long masterAppId) {
        JsonObject ret = super.toJson(masterAppId);
        ret.addProperty("version", version);
        ret.addProperty("model", model);
        ret.addProperty("serial", serial);
        // Unlike the int fields, this can be null and is then written as JSON null rather than
        // being left out.
        ret.addProperty("batteryData", batteryData);
        ret.addProperty("glucometerID", glucometerID);
        return ret;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public Integer getBatteryData() {
        return batteryData;
    }

    public void setBatteryData(Integer batteryData) {
        this.batteryData = batteryData;
    }

    public void setGlucometerID(long glucometerID) {
        this.glucometerID = glucometerID;
    }

    public long getGlucometerID() {
        return glucometerID;
    }
}
