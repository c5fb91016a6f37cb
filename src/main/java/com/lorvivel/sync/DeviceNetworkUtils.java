/*
 * Static helpers that read Android device and app state (connectivity, Wi-Fi, Bluetooth, battery,
 * package info, local addresses) and start data collection with sync. Many of them reach system
 * services through the application context and return false, null, an empty string or a fixed
 * fallback when a service is missing or a call throws, rather than propagating the error.
 * isNetworkAvailable also broadcasts sensor-off states through SensorsManager, and
 * startDataCollectionWithSync drives DataProviderRegistry, two scan providers and SyncManager in a
 * fixed order.
 */
package com.lorvivel.sync;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.lorvivel.android.statealert.SensorsManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.foreground.ForegroundService;
import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.dashboard.view.CircleImageView;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.resources.sensors.SensorType;
import com.lorvivel.standalonesdk.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public final class DeviceNetworkUtils
{
    /**
     * True only when the active network reports connected. When it does not, a sensor-off state is
     * broadcast for Wi-Fi and for the mobile network, each only if that radio is also disabled, so
     * every call made without a connection repeats those broadcasts.
     */
    public static boolean isNetworkAvailable(Context applicationContext) {
        boolean b = false;
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager)applicationContext.getApplicationContext().getSystemService("connectivity");
            if (connectivityManager == null) {
                return false;
            }
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                b = false;
            }
            else {
                b = true;
            }
            if (!b) {
                if (!isWifiEnabled(applicationContext)) {
                    SensorsManager.getInstance().broadcastSensorState(applicationContext.getApplicationContext(), SensorType.wifi, false);
                }
                if (!isMobileDataEnabled(applicationContext)) {
                    SensorsManager.getInstance().broadcastSensorState(applicationContext.getApplicationContext(), SensorType.network, false);
                }
            }
        }
        catch (Exception ex) {
            // A null context already fails at the first dereference and lands here; the guard
            // keeps the catch block from throwing a second exception.
            if (applicationContext != null) {
                Logger.getInstance(applicationContext.getApplicationContext()).logException(Logger.Level.ERROR, Logger.Category.UTILS, "com.lorvivel.android.utils.Utils", "isNetworkAvailable()", ex);
            }
            return false;
        }
        return b;
    }

    /**
     * Reports the connection state of the Wi-Fi network type (ConnectivityManager.TYPE_WIFI is 1).
     * If getNetworkInfo returns null, the dereference throws, the exception is logged and false is
     * returned.
     */
    public static boolean isConnectedToRouter(Context context) {
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService("connectivity");
            if (connectivityManager != null) {
                return connectivityManager.getNetworkInfo(1).isConnected();
            }
        }
        catch (Exception ex) {
            Logger.getInstance(context.getApplicationContext()).logException(Logger.Level.ERROR, Logger.Category.UTILS, "com.lorvivel.android.utils.Utils", "isConnectedToRouter()", ex);
        }
        return false;
    }

    /**
     * False when the manager is missing or no mobile NetworkInfo exists.
     */
    public static boolean isMobileConnected(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager == null ? null : connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobile != null && mobile.isConnected();
    }

    /**
     * From Lollipop on, the status bar takes the SDK's white silhouette icon.
     */
    public static boolean useSdkNotificationIcon(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
	
	/**
	 * Below API 17 the WifiManager is asked directly; from API 17 the global setting "wifi_on" is
	 * read and any nonzero value counts as on. A missing setting prints the stack trace and yields
	 * false.
	 */
	public static boolean isWifiEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService("wifi");
            return wifiManager != null && wifiManager.isWifiEnabled();
        }
        try {
            return Settings.Global.getInt(context.getContentResolver(), "wifi_on") != 0;
        }
        catch (Settings.SettingNotFoundException ex) {
            ex.printStackTrace();
            return false;
        }
    }
	
	/**
	 * getDefaultAdapter returns null on devices without Bluetooth, which counts as disabled.
	 */
	public static boolean isBluetoothEnabled() {
        final BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        return defaultAdapter != null && defaultAdapter.isEnabled();
    }

    /**
     * Checks run in order and stop at the first failure: API 18 or higher, the system BLE feature
     * flag, then an adapter from BluetoothManager.
     */
    public static boolean isBluetoothLeSupported(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }
        if (!context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            return false;
        }
        final BluetoothManager bluetoothManager = (BluetoothManager)context.getApplicationContext().getSystemService("bluetooth");
        return bluetoothManager != null && bluetoothManager.getAdapter() != null;
    }
	
	/**
	 * Returns the Wi-Fi DHCP gateway as dotted IPv4 text, or null when there is no WifiManager or
	 * any step throws, including a null DhcpInfo.
	 */
	public static String getGatewayIp(Context context) {
        final WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService("wifi");
        if (wifiManager != null) {
            final DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            try {
                final int gateway = dhcpInfo.gateway;
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeInt(gateway);
                dataOutputStream.flush();
                final String[] split = InetAddress.getByAddress(byteArrayOutputStream.toByteArray()).getHostAddress().split("\\.");
                String gatewayIp = "";
                // the gateway int holds the octets in reverse order
                for (int i = split.length - 1; i >= 0; --i) {
                    gatewayIp += split[i];
                    // The dot goes after every octet except the last one written, when i reaches
                    // 0, so there is no trailing separator.
                    if (i != 0) {
                        gatewayIp += ".";
                    }
                }
                return gatewayIp;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static boolean isMobileDataEnabled(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean b;
        // hidden API, read via reflection; treated as enabled when it can't be read
        try {
            // getDeclaredMethod searches only the manager's runtime class, not its superclasses; a
            // missing method, a failed invoke, a null manager or a null Boolean being unboxed all
            // end in the catch.
            final Method declaredMethod = Class.forName(connectivityManager.getClass().getName()).getDeclaredMethod("getMobileDataEnabled");
            declaredMethod.setAccessible(true);
            b = (Boolean) declaredMethod.invoke(connectivityManager);
        }
        catch (Exception obj) {
            b = true;
        }
        return b;
    }
	
	/**
	 * Returns the BSSID only while Wi-Fi is connected, as judged by isConnectedToRouter.
	 * Otherwise it returns null.
	 */
	public static String getRouterBssid(Context context) {
        final WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService("wifi");
        if (wifiManager != null) {
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo == null) {
                return null;
            }
            // The WifiInfo is fetched first, but its BSSID is used only if the Wi-Fi network type
            // is connected.
            if (!isConnectedToRouter(context)) {
                return null;
            }
            return stripQuotes(connectionInfo.getBSSID());
        }
        return null;
    }
	
	/**
	 * Removes both the HTML entity form and literal double quotes anywhere in the string, e.g.
	 * "\"Home\"" becomes Home; null passes through unchanged.
	 */
	public static String stripQuotes(String s) {
        if (s != null) {
            s = s.replace("&quot;", "").replace("\"", "");
        }
        return s;
    }

    private static String getMacAddress(Context context) {
        final WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService("wifi");
        if (wifiManager != null) {
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo == null) {
                return null;
            }
            return connectionInfo.getMacAddress();
        }
        return null;
    }

    /**
     * Puts the separator only between elements, e.g. {"a","b","c"} with ", " gives "a, b, c"; an
     * empty array gives "" and a null element is appended as the text null.
     */
    public static String join(String[] array, String separator) {
        StringBuilder $string;
        $string = new StringBuilder();

        for (int i = 0; i < array.length; i++) {
            $string.append(array[i]);
            if (i < array.length - 1) {
                $string.append(separator);
            }
        }
        return $string.toString();
    }
	
	/**
	 * Returns this app's versionName, or "UnknownVersion" if the app's own package cannot be
	 * found.
	 */
	@NonNull
    public static String getAppVersionName(Context context) {
        String versionName;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "UnknownVersion";
        }

        return versionName;
    }

    /**
     * Same lookup as getAppVersionName, with -1 as the fallback code.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = -1;
        }

        return versionCode;
    }
	
	/**
	 * Builds the local device's identity: the Wi-Fi MAC from getMacAddress fills both deviceId and
	 * address, the model name becomes the hardware version, and the first non-loopback local IPv4
	 * address goes into publicIpAddress. osType, deviceVisibility and deviceType are fixed values.
	 */
	public static DeviceInfo buildDeviceInfo(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.deviceId = DeviceNetworkUtils.getMacAddress(context);
        deviceInfo.apiVersion = context.getString(R.string.lorvivel_sdk_node_type_android);
        deviceInfo.deviceType = "device";
        deviceInfo.vendor = context.getString(R.string.lorvivel_sdk_vendor_phone);
        deviceInfo.osType = 5;
        deviceInfo.deviceVisibility = 2;
        deviceInfo.hardwareVersion = Build.MODEL;
        deviceInfo.address = DeviceNetworkUtils.getMacAddress(context);
        deviceInfo.publicIpAddress = DeviceNetworkUtils.getLocalIpAddress();
        return deviceInfo;
    }
	
	/**
	 * Walks interfaces and their addresses in enumeration order and returns the first IPv4 address
	 * that is not loopback; IPv6 addresses are skipped. Returns "" when none is found or
	 * enumeration throws, e.g. when getNetworkInterfaces yields null.
	 */
	private static String getLocalIpAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = addr instanceof Inet4Address;
                        if (isIPv4) {
                            return sAddr;
                        }
                    }
                }
            }
            return "";
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
	
    /**
     * Checks in this order: isDevice, then a case-insensitive "person" node type, then isLocation;
     * the first match wins and null means none matched. nodeType must be non-null whenever
     * isDevice is false.
     */
    public static String getDeviceType(Node deviceInfo) {
        String deviceType = null;
        if (deviceInfo.isDevice()) {
            deviceType = "device";
        } else if (deviceInfo.nodeType.equalsIgnoreCase("person")) {
            deviceType = "person";
        } else if (deviceInfo.isLocation()) {
            deviceType = "location";
        }
        return deviceType;

    }
	
    /**
     * Needs both API 19 or higher and the step detector system feature.
     */
    public static boolean hasStepDetector(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR)) {
            return true;
        } else {
            return false;
        }
    }
	
	/**
	 * Existence check only: the package name is picked by ServerConfig.isStaging, and
	 * NameNotFoundException means not installed.
	 */
	public static boolean isWeaveInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(ServerConfig.isStaging?"com.lorvivel.weave.staging":"com.lorvivel.weave", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
	
	/**
	 * A null or empty URL leaves the view's current image untouched.
	 */
	public static void loadImage(CircleImageView profileImageView, String userImageUrl) {
        if (!TextUtils.isEmpty(userImageUrl)) {
                profileImageView.setImageUrl(userImageUrl);
        }
    }
	
	/**
	 * Registering a null receiver for the sticky battery broadcast returns its last intent without
	 * keeping a registration. Only AC and USB count as plugged in; other plug types, or a missing
	 * extra read as -1, give false.
	 */
	public static boolean isPluggedIn(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
        }
        return false;
    }
	
	/**
	 * The extra stores a SyncSource ordinal that indexes values(). A missing extra falls back to
	 * the ordinal of ErrorCantExtractSource, and an out-of-range ordinal throws inside the try,
	 * returning ErrorCantExtractSource as well.
	 */
	public static SyncSource getSyncSource(Intent intent) {
        if (intent == null) {
            return SyncSource.ErrorCantExtractSource;
        }
        try {
            int intSource = intent.getIntExtra("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE", SyncSource.ErrorCantExtractSource.ordinal());
            return SyncSource.values()[intSource];
        } catch (Exception e) {
            e.printStackTrace();
            return SyncSource.ErrorCantExtractSource;
        }

    }
	
	/**
	 * True when this app's package is one of the same two names isWeaveInstalled looks up.
	 */
	public static boolean isWeavePackage(Context context) {
        return "com.lorvivel.weave".equals(context.getPackageName()) || "com.lorvivel.weave.staging".equals(context.getPackageName());
    }
	
	/**
	 * Both conditions are needed: the app's targetSdkVersion and the device's SDK must each be at
	 * least Oreo (API 26). Any exception is logged and yields false.
	 */
	public static boolean isOreoAndTargetO(Context context) {
        boolean isOreoTarget = false;
        try {
            ApplicationInfo applicationInfo = context.getApplicationContext().getApplicationInfo();
            boolean isAppTargetO = applicationInfo != null && applicationInfo.targetSdkVersion >= Build.VERSION_CODES.O;
            if (isAppTargetO) {
                isOreoTarget = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
            }
        } catch (Exception ex) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS, "Utils", "isOreoAndSDKTarget26", ex);
        }

        return isOreoTarget;
    }
	
    /**
     * Resolves the first receiver that answers the state-alert action; null when none exists or
     * the query throws. The ComponentName takes its package from the given context, with only the
     * class name coming from the match.
     */
    public static ComponentName getLorvivelStateReceiver(Context context) {
        try {
            Intent intent = new Intent("com.lorvivel.android.ACTION_LORVIVEL_STATE_ALERT");
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfoList = packageManager.queryBroadcastReceivers(intent, 0);
            if(resolveInfoList == null || resolveInfoList.isEmpty()) {
                return null;
            }
            return new ComponentName(context, resolveInfoList.get(0).activityInfo.name);
        } catch (Exception ex) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS, "Utils", "getHostLorvivelStateReceiver()", ex);
        }

        return null;
    }
	
	/**
	 * Order matters: the location provider is synced first through the registry, which is a no-op
	 * returning -1 if none is registered, then fresh Wi-Fi and Bluetooth scan providers are
	 * started. These providers are created here and not added to the registry. Each scan listener
	 * requests a sync of its scanned type plus SILENT_PUSH_A_POINTS when its scan completes;
	 * failures are only logged.
	 */
	@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void startDataCollectionWithSync(@NonNull final Context context, final SyncSource source) {
        final DataProviderRegistry registry = DataProviderRegistry.getInstance();
        registry.syncProvider(true, DataProvider.DataType.LOCATION, source);

        final WifiScanProvider wifiScanProvider = new WifiScanProvider(context, DataProvider.DataType.WIFI, new ScanListener() {
            @Override
            public void onCompleted() {
                SyncManager.getInstance().sync(context, true, source, SyncType.WIFI, SyncType.SILENT_PUSH_A_POINTS);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                Logger.log(context, Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.CALLBACK, "Utils", "dataCollectionWithSync", msg);
            }
        });

        final BluetoothScanProvider bluetoothScanProvider = new BluetoothScanProvider(context, DataProvider.DataType.BLUETOOTH, new ScanListener() {
            @Override
            public void onCompleted() {
                SyncManager.getInstance().sync(context, true, source, SyncType.BLE, SyncType.SILENT_PUSH_A_POINTS);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                Logger.log(context, Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.CALLBACK, "Utils", "dataCollectionWithSync", msg);
            }
        });

        DataProviderRegistry.enableToggle(wifiScanProvider);
        DataProviderRegistry.enableToggle(bluetoothScanProvider);

        // Issued right after starting both scans, so it does not wait for or depend on their
        // results.
        SyncManager.getInstance().sync(context, true, source, SyncType.USER_ATTRS);
    }

    /**
     * On API 26 and up the service is started with startForegroundService, which obliges the
     * service to call startForeground shortly after; older versions use startService. Switching
     * off stops the same component with stopService, where the action and extra play no part.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void toggleForegroundService(boolean isOn, Context context) {
        Intent intent = new Intent(context, ForegroundService.class);
        intent.setAction("com.lorvivel.START_FOREGROUND");
        intent.putExtra("activate_foreground", isOn);
        if (isOn) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } else {
            context.stopService(intent);
        }
    }
}
