/*
 * Reads the host app's version name from PackageManager, adds the device model, the OS release and
 * the Android platform tag, and packs them into a ClientAppInfo that serializes to JSON nested
 * under a "client" key. Separate helpers read the integer version code through the Dario singleton
 * context, or split a dotted version name into a release part and a build part. Each lookup has a
 * fixed fallback when the package query fails. All members are static, and none caches results
 * between calls.
 */
package com.cynevia.darioandroid.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.metadata.Platform;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClientAppInfoHelper {

  public static final String UNKNOWN = "unknown";
  /**
   * Not final and never assigned here, so it holds the int default 0, which getVersionCode returns
   * when the package lookup throws.
   */
  public static int VERSION_CODE_UNKNOWN;

  private static final String CLIENT_KEY = "client";
  private static final String CURRENT_APP_VERSION_KEY = "current_app_ver";
  private static final String USER_DEVICE_KEY = "user_device";
  private static final String PLATFORM_KEY = "platform";
  private static final String USER_OS_VERSION_KEY = "user_os_ver";
  private static final String METADATA_KEY = "metadata";
  private static final String VERSION_KEY = "version";
  private static final String VERSION_ENV_DELIMITER = "_";
  /**
   * Used by getAppVersionInfo: the last two dot-separated parts form the build, and the fallback
   * build becomes "0.0".
   */
  private static final int BUILD_NAME_LENGTH = 2; // number of trailing version parts forming the build

  private ClientAppInfoHelper() {
    // do nothing
  }

  /**
   * Builds a fresh snapshot on each call; only the app version depends on the context, while the
   * other three fields come from static Build values and the Platform enum.
   */
  public static ClientAppInfo getClientAppInfoInstance(final Context context) {
    ClientAppInfo clientAppInfo = new ClientAppInfo();
    clientAppInfo.mCurrentAppVersion = getFullAppVersion(context);
    clientAppInfo.mUserDevice = getUserDeviceModel();
    clientAppInfo.mPlatform = getPlatform();
    clientAppInfo.mUserOs = getUserOSVersionReleaseName();
    return clientAppInfo;
  }

  /**
   * Returns a JSONObject, not a String, with the toJson() output under "client", e.g. {"client":
   * {"user_os_ver": ..., "version": "2", "metadata": {"version": "1"}}}.
   */
  public static JSONObject getClientAppInfoJsonString(final Context context) throws JSONException {
    ClientAppInfo clientAppInfo = getClientAppInfoInstance(context);
    JSONObject jsonObject = new JSONObject();
    jsonObject.put(CLIENT_KEY, clientAppInfo.toJson());
    return jsonObject;
  }

  public static String getPlatform() {
    return Platform.ANDROID.toString();
  }

  public static String getUserDeviceModel() {
    return Build.MODEL;
  }

  public static String getUserOSVersionReleaseName() {
    // String.valueOf turns a null RELEASE into the text "null" instead of passing null on.
    return String.valueOf(Build.VERSION.RELEASE);
  }

  /**
   * A missing package or a null context or package manager gives "unknown"; a null versionName
   * from a package that is found is returned as null.
   */
  public static String getFullAppVersion(final Context context) {
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return pInfo.versionName;
    } catch (PackageManager.NameNotFoundException | NullPointerException e) {
      return UNKNOWN;
    }
  }

  public static class ClientAppInfo {
    private String mCurrentAppVersion;
    private String mUserDevice;
    private String mPlatform;
    private String mUserOs;

    @Override
    public String toString() {
      // Uses the same keys as toJson but leaves out the fixed version and metadata entries.
      return new StringBuilder().append(CURRENT_APP_VERSION_KEY).append(": ").append(mCurrentAppVersion).append("\n")
              .append(USER_DEVICE_KEY).append(": ").append(mUserDevice).append("\n")
              .append(PLATFORM_KEY).append(": ").append(mPlatform).append("\n")
              .append(USER_OS_VERSION_KEY).append(": ").append(mUserOs).append("\n")
              .toString();
    }

    public JSONObject toJson() throws JSONException {
      JSONObject clientAppInfoJson = new JSONObject();
      clientAppInfoJson.put(USER_OS_VERSION_KEY, mUserOs);
      clientAppInfoJson.put(PLATFORM_KEY, mPlatform);
      clientAppInfoJson.put(USER_DEVICE_KEY, mUserDevice);
      clientAppInfoJson.put(CURRENT_APP_VERSION_KEY, mCurrentAppVersion);
      // These schema numbers, "2" here and "1" for metadata, are fixed constants and do not depend
      // on the app's own version.
      clientAppInfoJson.put(VERSION_KEY, "2");
      // add metadata
      JSONObject metadataJson = new JSONObject();
      metadataJson.put(VERSION_KEY, "1");
      clientAppInfoJson.put(METADATA_KEY, metadataJson);
      return clientAppInfoJson;
    }
  }

  public static int getVersionCode() {
    // Unlike the other lookups, this one takes its context from the Dario singleton instead of a
    // parameter.
    final Context context = Dario.getInstance();
    int versionCode = VERSION_CODE_UNKNOWN;
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      versionCode = packageInfo.versionCode;
    } catch (NameNotFoundException e) {
      // do nothing will return default value
    }
    return versionCode;
  }

  /**
   * Gets the version info of a certain DarioApp.
   * The relevant format of version string 5.0.7.16_B##### will be converted as version - 5.0, build 7.16
   *
   * @return null if fail to get valid version info (eg: version_name == null), otherwise return valid version info
   * instance.
   */
  public static AppVersionInfo getAppVersionInfo(Context context) {
    String versionName;
    try {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
      versionName = packageInfo.versionName;
      if (versionName == null) {
        return null;
      }
      versionName = versionName.split(VERSION_ENV_DELIMITER)[0];
    } catch (NameNotFoundException | NullPointerException e) {
      return null;
    }
    final AppVersionInfo appVersionInfo = new AppVersionInfo();
    String[] splitVer = versionName.split("\\.");
    int splitLength = splitVer.length;
    if (splitLength > 0) {
      String subString = splitVer[splitLength - 1];
      if (subString != null && subString.contains(VERSION_ENV_DELIMITER)) {
        splitVer[splitLength - 1] = subString.substring(0, subString.indexOf(VERSION_ENV_DELIMITER));
      }
    }
    if (splitLength > 3) { // eg: 5.0.7.16
      StringBuilder sb = new StringBuilder();
      int startBuildIndex;
      sb.append(splitVer[0]);
      for (int i = 1; i < splitLength - BUILD_NAME_LENGTH; ++i) {
        sb.append(".").append(splitVer[i]);
      }
      startBuildIndex = splitLength - BUILD_NAME_LENGTH;
      appVersionInfo.version = sb.toString();
      sb = new StringBuilder().append(splitVer[startBuildIndex]);
      for (int i = startBuildIndex + 1; i < splitLength; ++i) {
        sb.append(".").append(splitVer[i]);
      }
      appVersionInfo.build = sb.toString();
    } else { // eg: 5.0.7
      StringBuilder sb = new StringBuilder();
      sb.append("0");
      for (int i = 1; i < BUILD_NAME_LENGTH; ++i) {
        sb.append(".0");
      }
      appVersionInfo.version = versionName;
      appVersionInfo.build = sb.toString();
    }
    return appVersionInfo;
  }

  /**
   * Helper Class containing version and build from context
   */
  public static class AppVersionInfo {
    public String version;
    public String build;
  }

  /**
   * Quick method to get release version of a certain DarioApp.
   *
   * @return return release version in string format
   */
  public static String getAppReleaseVersion(final Context context) {
    AppVersionInfo appVersion = getAppVersionInfo(context);
    // When parsing fails, the request parameter default from DarioHttpApi is used as the release
    // version.
    return null == appVersion ? DarioHttpApi.APP_VERSION_PARAMETER_VALUE : appVersion.version;
  }

  /**
   * Quick method to get build version of a certain DarioApp.
   *
   * @return return build version in string format
   */
  public static String getAppBuildVersion(final Context context) {
    AppVersionInfo appVersion = getAppVersionInfo(context);
    // "0.0" matches the build that getAppVersionInfo produces for short version names.
    return null == appVersion ? "0.0" : appVersion.build;
  }
}
