/*
 * Records the app version, device model, Android release and platform when an event is created,
 * and converts them to and from JSON with Gson. getApplicationDeviceMetadata is the shown way to
 * fill the fields. It also attaches a nested metadata object, and it stamps VERSION on both
 * objects. toJson and fromJson swallow mapping errors and return an empty object or an empty
 * instance instead.
 */
package com.cynevia.darioandroid.metadata;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

/**
 * Models contextual information regarding the device and the software app used at event creation.
 */
public class MetadataApplicationDevice {
    /**
     * Fallback version string used when the package lookup fails. Because the field is static,
     * Gson leaves it out of the JSON.
     */
    private static final String UNKNOWN = "unknown";

    /**
     * The factory method writes this value to both this object's version and the nested metadata's
     * version. Because it is static, it is never serialized itself.
     */
    public static final int VERSION=1;

    MetadataApplicationDeviceMetadata metadata ;
    Integer version;

    /**
     * App current version string, taken from the package's version name.
     */
    String current_app_ver;
    /**
     * User-device model name.
     */
    String user_device;
    /**
     * User-device OS current version. It corresponds to the Android OS version.
     */
    String user_os_ver;
    /**
     * Holds the string form of the ANDROID platform constant, which the factory method sets.
     */
    String platform;

    protected MetadataApplicationDevice() {
    }

    public static MetadataApplicationDevice getApplicationDeviceMetadata(Context context) {
        MetadataApplicationDevice applicationDeviceMetadata = new MetadataApplicationDevice();

        try {
            // Looks up this app's own package with no flags and stores its versionName string as
            // it is.
            applicationDeviceMetadata.current_app_ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A NameNotFoundException is printed and replaced by "unknown", so the method still
            // returns a fully filled object.
            applicationDeviceMetadata.current_app_ver = UNKNOWN;
        }

        applicationDeviceMetadata.platform = Platform.ANDROID.toString();
        applicationDeviceMetadata.user_device = Build.MODEL;
        applicationDeviceMetadata.user_os_ver = Build.VERSION.RELEASE;
        // The nested metadata gets the same VERSION as the outer object, and both are set before
        // the object is returned.
        MetadataApplicationDeviceMetadata metadata = new MetadataApplicationDeviceMetadata();
        metadata.setVersion(VERSION);
        applicationDeviceMetadata.setMetadata(metadata);
        applicationDeviceMetadata.setVersion(VERSION);
        return applicationDeviceMetadata;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public JsonObject toJson() {
        JsonObject result;
        try {
            // Gson maps each instance field under its Java name, such as current_app_ver, and by
            // default omits null fields. Any exception yields an empty JsonObject, so toString
            // then gives {}.
            result = (JsonObject) (new Gson()).toJsonTree(
                    this,
                    new TypeToken<MetadataApplicationDevice>(){}.getType());
        }
        catch(Exception e){
            e.printStackTrace();
            result= new JsonObject();
        }
        return result;
    }

    public static MetadataApplicationDevice fromJson(String str){
        // Parsing and the cast to JsonObject run outside the try block, so malformed text or a
        // JSON value that is not an object throws to the caller instead of falling back.
        JsonObject json = (JsonObject) (new JsonParser()).parse(str);
        return fromJson(json);
    }
    public static MetadataApplicationDevice fromJson(JsonObject json){
        MetadataApplicationDevice result;
        try {
            // Unknown JSON keys are ignored and missing keys stay null. If Gson throws, the stack
            // trace is printed and an instance with every field null is returned.
            result =  (new Gson()).fromJson(json,
                    new TypeToken<MetadataApplicationDevice>(){}.getType());

        }
        catch(Exception e){
            e.printStackTrace();
            result = new MetadataApplicationDevice();
        }
        return result;
    }

    public MetadataApplicationDeviceMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(MetadataApplicationDeviceMetadata metadata) {
        this.metadata = metadata;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

}
