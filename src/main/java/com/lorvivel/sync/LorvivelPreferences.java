package com.lorvivel.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.environment.LorvivelEnvironmentType;
import com.lorvivel.standalonesdk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide store over the private lorvivel_preferences file. Most setters use commit(), which
 * blocks until written. The access token, Lorvivel id and auth token are kept encrypted under KSAT,
 * KNID and KUAT, and are moved there from their old plain keys when read.
 */
public final class LorvivelPreferences {
    /**
     * volatile is required for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile LorvivelPreferences instance;
    private static Object instanceLock = new Object();
    protected SharedPreferences preferences = null;
    protected Context appContext;
    private KeyStoreEncryptor encryptor;

    private final String userNameKey = "prefs_my_user_name";
    private final String userEmailKey = "prefs_my_user_email";
    private final String userCreatedKey = "key_date_user_created";
    private final String lastWokeUpKey = "KEY_LAST_TIME_WOKE_UP_RECORDED";
    private Object accessTokenLock = new Object();
    private Object lorvivelIdLock = new Object();
    private Object authTokenLock = new Object();

    /**
     * Only the context from the first getInstance call is used; later contexts are ignored. Mode 0
     * is MODE_PRIVATE.
     */
    private LorvivelPreferences(Context context) {
        this.preferences = context.getSharedPreferences("lorvivel_preferences", Context.MODE_PRIVATE);
        // Keeps the application context, so an Activity passed in is not retained.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Made on first use, after the instance is published: the keystore logs its failures through
     * the Logger, which reads these preferences, so making it in the constructor would recurse.
     */
    private synchronized KeyStoreEncryptor encryptor() {
        if (encryptor == null) {
            encryptor = KeyEncryptorFactory.create(appContext, "p_values");
        }
        return encryptor;
    }

    public static LorvivelPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized(instanceLock) {
                if (instance == null) {
                    instance = new LorvivelPreferences(context);
                }
            }
        }

        return instance;
    }

    /**
     * Clears everything except three flags, which are read before the clear and written back after
     * it. The clear must commit before those writes, or they would be wiped with it. A flag that
     * was unset is written with its read default (true, false, true).
     */
    public final void resetPreferences() {
        boolean handledPermission = this.isPermissionHandled();
        boolean shouldDisplayAlert = this.isSensorStateAlert();
        boolean shouldDisplayPermissionLocationDialog = this.shouldDisplayPermissionLocationDialog();
        this.preferences.edit().clear().commit();
        this.setPermissionHandled(handledPermission);
        this.setSensorStateAlert(shouldDisplayAlert);
        this.setShouldDisplayPermissionLocationDialog(shouldDisplayPermissionLocationDialog);
    }

    public final String getLorvivelId() {
        final String lorvivelIdKey;
        // Shares its lock with setLorvivelId, so a migration and a write cannot interleave.
        synchronized (lorvivelIdLock) {
            lorvivelIdKey = "KEY_LORVIVEL_ID";
            // When this returns true, the encrypted KNID is read with "" as default. On false, the
            // plain old value is still the source.
            if (this.migrateOldValue(lorvivelIdKey, "KNID")) {
                return this.getStoredValue("KNID", "");
            }
            else {
                return preferences.getString(lorvivelIdKey, "");
            }
        }
    }

    public final void setUserName(String userName) {
        SharedPreferences prefs = this.preferences;
        String key = this.userNameKey;
        prefs.edit().putString(key, userName).commit();
    }

    public final void setUserEmail(String userEmail) {
        SharedPreferences prefs = this.preferences;
        String key = this.userEmailKey;
        prefs.edit().putString(key, userEmail).commit();
    }

    public final void setUserCreatedTime(long timeStamp) {
        // Zero or negative timestamps are ignored and the stored value stays.
        if (timeStamp > 0L) {
            SharedPreferences prefs = this.preferences;
            String key = this.userCreatedKey;
            prefs.edit().putLong(key, timeStamp).commit();
        }
    }

    public final void setAccessToken(String accessToken) {
        synchronized (accessTokenLock) {
            // Stored encrypted under KSAT, the key getAccessToken reads after migration.
            String encryptValue = encryptor().encrypt(accessToken);
            this.preferences.edit().putString("KSAT", encryptValue).commit();
        }
    }

    public final String getAccessToken() {
        final String accessTokenKey;
        synchronized (accessTokenLock) {
            accessTokenKey = "KEY_ACCESS_TOKEN";
            if (this.migrateOldValue(accessTokenKey, "KSAT")) {

                return this.getStoredValue("KSAT", null);
            } else {
                return preferences.getString(accessTokenKey, null);
            }
        }
    }

    public final void setLorvivelId(String lorvivelId) {
        synchronized (lorvivelIdLock) {
            String encryptValue = encryptor().encrypt(lorvivelId);
            this.preferences.edit().putString("KNID", encryptValue).commit();
        }
    }

    public final SharedPreferences.Editor getEditor() {
        return this.preferences.edit();
    }

    public final SharedPreferences getPreferences() {
        return this.preferences;
    }

    public final Context getContext() {
        return this.appContext;
    }

    public final void setMinimumVersionNumber(int minimumVersionNumber) {
        this.preferences.edit().putInt("key_minimum_version_number", minimumVersionNumber).commit();
    }

    public final void setShouldSendBackgroundLog(boolean value) {
        this.preferences.edit().putBoolean("KEY_SHOULD_SEND_BACKGROUND_LOG", value).commit();
    }

    public final boolean shouldSendBackgroundLog() {
        return this.preferences.getBoolean("KEY_SHOULD_SEND_BACKGROUND_LOG", false);
    }

    public final void setShouldSendBackgroundLogForce(boolean value) {
        this.preferences.edit().putBoolean("KEY_SHOULD_SEND_BACKGROUND_LOG_FORCE", value).commit();
    }

    public final boolean shouldSendBackgroundLogForce() {
        return this.preferences.getBoolean("KEY_SHOULD_SEND_BACKGROUND_LOG_FORCE", false);
    }

    public final void setLastWokeUpTime(long lastTime) {
        this.preferences.edit().putLong("KEY_LAST_TIME_WOKE_UP_RECORDED", lastTime).commit();
    }

    public final long getLastWokeUpTime() {
        // -1 means never recorded; getLoginTime uses the same default.
        return this.preferences.getLong("KEY_LAST_TIME_WOKE_UP_RECORDED", -1);
    }

    public final void setLoginTime(long loginTime) {
        this.preferences.edit().putLong("KEY_SET_LOGIN_TIME", loginTime).commit();
    }

    public final long getLoginTime() {
        return this.preferences.getLong("KEY_SET_LOGIN_TIME", -1);
    }

    public final boolean isRunner() {
        return this.preferences.getBoolean(appContext.getString(R.string.lorvivel_sdk_key_im_a_runner), false);
    }

    public final void setLorvivelHandlesStateAlert(boolean value) {
        this.preferences.edit().putBoolean("LORVIVEL_HANDLES_STATE_ALERT", value).commit();
    }

    public final boolean getLorvivelHandlesStateAlert() {
        return this.preferences.getBoolean("LORVIVEL_HANDLES_STATE_ALERT", false);
    }

    public final void setShouldDisplayPermissionLocationDialog(boolean value) {
        this.preferences.edit().putBoolean("SHOULD_DISPLAY_PERMISSION_LOCATION_DIALOG", value).commit();
    }

    public final boolean shouldDisplayPermissionLocationDialog() {
        // Defaults to true, so the dialog is shown until it is explicitly turned off.
        return this.preferences.getBoolean("SHOULD_DISPLAY_PERMISSION_LOCATION_DIALOG", true);
    }

    public final void setShouldUseCustomPedometer(boolean value) {
        this.preferences.edit().putBoolean("SHOULD_USE_CUSTOM_PEDOMETER", value).commit();
    }

    public final boolean shouldUseCustomPedometer() {
        return this.preferences.getBoolean("SHOULD_USE_CUSTOM_PEDOMETER", false);
    }

    public final boolean isWeaveLoggedIn() {
        return this.preferences.getBoolean("KEY_IS_WEAVE_LOGGED_IN", false);
    }

    public final void setUserAuthToken(String userAuthToken) {
        synchronized (authTokenLock) {
            String encryptValue = encryptor().encrypt(userAuthToken);
            this.preferences.edit().putString("KUAT", encryptValue).commit();
        }
    }

    /**
     * The old plain auth token was stored with the access token itself as key, and an empty or
     * null access token maps to DEFAULT_EMPTY_KEY. The argument only picks that old key: once
     * migrated, KUAT is returned whatever access token is passed.
     */
    public final String getUserAuthToken(String accessToken) {
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = "DEFAULT_EMPTY_KEY";
        }
        synchronized (authTokenLock)
        {
            if (this.migrateOldValue(accessToken, "KUAT")) {
                return this.getStoredValue("KUAT", null);
            }
            else {
                return preferences.getString(accessToken, null);
            }
        }

    }

    public final boolean isPioneer() {
        return this.preferences.getBoolean(appContext.getString(R.string.lorvivel_sdk_key_im_a_pioneer), false);
    }

    public final long getBluetoothGattSyncTime() {
        return this.preferences.getLong("KEY_SYNC_BLUETOOTH_GATT", 0L);
    }

    public final void setBluetoothGattSyncTime(long timestamp) {
        this.preferences.edit().putLong("KEY_SYNC_BLUETOOTH_GATT", timestamp).commit();
    }

    public final boolean isEventTableInitialized() {
        return this.preferences.getBoolean("KEY_EVENT_TABLE_INITIALIZED", false);
    }

    public final void setEventTableInitialized(boolean sysEventTableInitialized) {
        this.preferences.edit().putBoolean("KEY_EVENT_TABLE_INITIALIZED", sysEventTableInitialized).commit();
    }

    public final long getLastExactLocationRequestTimestamp() {
        return this.preferences.getLong("KEY_LAST_GET_EXACT_LOCATION_REQUEST_TIMESTAMP", 0L);
    }

    public final void setLastExactLocationRequestTimestamp(long timestamp) {
        this.preferences.edit().putLong("KEY_LAST_GET_EXACT_LOCATION_REQUEST_TIMESTAMP", timestamp).commit();
    }

    public final void setLongValue(String key, long value) {
        this.preferences.edit().putLong(key, value).commit();
    }

    /**
     * Device states are logged at most once an hour, timed from KEY_LOG_DEVICE_STATE.
     */
    public final boolean shouldLogDeviceStates() {
        return System.currentTimeMillis() - getLongValue("KEY_LOG_DEVICE_STATE") >= 3600000L;
    }

    /**
     * Whether an event is checked against the stored event definitions before subscribing to it;
     * on unless SUBSCRIBE_EVENT_VALIDATION says otherwise.
     */
    public final boolean isSubscribeEventValidationEnabled() {
        return preferences.getBoolean("SUBSCRIBE_EVENT_VALIDATION", true);
    }

    public final long getLongValue(String key) {
        return this.preferences.getLong(key, 0L);
    }

    public final void setForcedLongValue(String key, long value) {
        // Forced values live under a prefixed key, so key "sync" becomes "force_sync" and never
        // clashes with setLongValue for the same key.
        String forcedKey = "force_" + key;
        this.preferences.edit().putLong(forcedKey, value).commit();
    }

    public final long getForcedLongValue(String key) {
        String forcedKey = "force_" + key;
        return this.preferences.getLong(forcedKey, 0L);
    }

    public final void setLogLevel(Logger.Level level) {
        this.preferences.edit().putString("log_level", level.name()).commit();
    }

    /**
     * A missing or empty value falls back to WARNING. So does a name no longer in Logger.Level,
     * which is also logged.
     */
    public final Logger.Level getLogLevel() {
        String logLevel = this.preferences.getString("log_level", null);
        if (TextUtils.isEmpty(logLevel)) {
            return Logger.Level.WARNING;
        } else {
            try {
                Logger.Level levelToUse = Logger.Level.valueOf(logLevel);
                return levelToUse;
            } catch (IllegalArgumentException exception) {
                Logger.logException(appContext, Logger.Level.ERROR, Logger.Category.DEFAULT, "Preferences", "getLogLevel()", exception);
                return Logger.Level.WARNING;
            }
        }
    }

    public final void setLorvivelAsForeground(boolean lorvivelAsForeground) {
        preferences.edit().putBoolean("lorvivel_as_foreground", lorvivelAsForeground).commit();
    }

    public final boolean isLorvivelAsForeground() {
        return preferences.getBoolean("lorvivel_as_foreground", false);
    }

    public final boolean isPermissionHandled() {
        return preferences.getBoolean("permission_handled", true);
    }

    public final void setPermissionHandled(boolean permissionHandled) {
        preferences.edit().putBoolean("permission_handled", permissionHandled).commit();
    }

    public final void setSensorStateAlert(boolean alert) {
        preferences.edit().putBoolean("sensor_state_alert", alert).commit();
    }

    public final boolean isSensorStateAlert() {
        return preferences.getBoolean("sensor_state_alert", false);
    }

    public final void setLocationPermissionDefined(boolean alert) {
        preferences.edit().putBoolean("location_permission_defined", alert).commit();
    }

    public final boolean isLocationPermissionDefined() {
        return this.preferences.getBoolean("location_permission_defined", false);
    }

    /**
     * Sets a boolean flag for given id
     * @param id Id of the flag
     * @param value Boolean value
     */
    public final void setBooleanValue(int id, boolean value) {
        // The id becomes its decimal string as the key, so 7 is stored under "7".
        preferences.edit().putBoolean(String.valueOf(id), value).commit();
    }

    public final boolean isLegacyFlagSet() {
        // Reads a flag stored under the same decimal-string key form that setBooleanValue writes.
        return preferences.getBoolean("802160643", false);
    }

    /**
     * Uses apply(), so unlike most setters this returns before the write reaches disk. The
     * environment is stored by ordinal, so reordering LorvivelEnvironmentType changes what stored
     * values mean. Writing ENV_IS_DEFAULT as false marks the route as explicitly set.
     */
    public final void setEnvironment(EnvironmentRoute environmentRoute) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("ENV_API_URL", environmentRoute.api);
        editor.putString("ENV_INPUT_API_URL", environmentRoute.input);
        editor.putInt("ENV_ENVIRONMENT", environmentRoute.environmentType.ordinal());
        editor.putBoolean("ENV_IS_DEFAULT", false);
        editor.apply();
    }

    public final EnvironmentRoute getEnvironment() {
        String apiUrl = this.preferences.getString("ENV_API_URL", "https://wapi.sdk-service.example/");
        String inputApiUrl = this.preferences.getString("ENV_INPUT_API_URL", "https://inputapi.sdk-service.example/");
        // With nothing stored, the defaults are returned and isDefault is true.
        boolean isDefault = this.preferences.getBoolean("ENV_IS_DEFAULT", true);
        int environmentIndex = this.preferences.getInt("ENV_ENVIRONMENT", LorvivelEnvironmentType.PRODUCTION.ordinal());
        // A stored ordinal outside the current enum throws ArrayIndexOutOfBoundsException.
        LorvivelEnvironmentType environmentType = LorvivelEnvironmentType.values()[environmentIndex];
        return new EnvironmentRoute(apiUrl, inputApiUrl, environmentType, isDefault);
    }

    public final void setBrazeEnabled(boolean brazeEnabled) {
        this.preferences.edit().putBoolean("BRAZE_ENABLED", brazeEnabled).commit();
    }

    public final boolean isBrazeEnabled() {
        return this.preferences.getBoolean("BRAZE_ENABLED", false);
    }

    public final void setUserAttributes(JsonAttribute userAttributes) {
        String json;
        json = userAttributes.toJson().toString();
        this.preferences.edit().putString("USER_ATTRIBUTE", json).commit();
    }

    public final JsonAttribute getUserAttributes() {
        // Missing attributes read as "{}", giving an empty holder. Malformed JSON also yields an
        // empty holder.
        String userAttribute = this.preferences.getString("USER_ATTRIBUTE", (new JSONObject()).toString());

        try {
            JSONObject userAttrJSON = new JSONObject(userAttribute);
            AttributesHolder holder = new AttributesHolder();
            holder.mAttribute = userAttrJSON;
            return holder;
        } catch (JSONException e) {
            e.printStackTrace();
            return new AttributesHolder();
        }
    }

    public final void setEngagementEnabled(boolean isEnabled) {
        preferences.edit().putBoolean("KEY_ENGAGEMENT_ENABLED", isEnabled).commit();
    }

    public final boolean isEngagementEnabled() {
        return preferences.getBoolean("KEY_ENGAGEMENT_ENABLED", false);
    }

    /**
     * Only non-empty values are decrypted. Null or "" is returned unchanged, so callers get their
     * own default.
     */
    private String getStoredValue(String accessTokenKey, String defaultValue) {
        String encryptedValue = preferences.getString(accessTokenKey, defaultValue);
        if (!TextUtils.isEmpty(encryptedValue)) {
            String accessToken = encryptor().decrypt(encryptedValue);
            return accessToken;
        }
        return encryptedValue;
    }

    // Moves a plain value stored under the old key to the new key in encrypted form
    private boolean migrateOldValue(String oldPreferencesKey, String newPreferencesKey) {
        // Returns true when the new key should be read, meaning no old key exists or it was moved.
        // False leaves the caller on the plain old value.
        boolean containsKey = preferences.contains(oldPreferencesKey);
        if (containsKey) {
            String preferencesValue = preferences.getString(oldPreferencesKey, null);
            // An old key holding an empty value stays in place, so this error is logged on every
            // read.
            if (TextUtils.isEmpty(preferencesValue)) {
                Logger.getInstance(appContext).log(Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.DEFAULT, "Preferences", "updateOldValues()", "old value is empty for key: " + oldPreferencesKey);
                return false;
            } else {
                String encryptedValue = encryptor().encrypt(preferencesValue);
                // If encryption yields nothing, the old key is kept and read instead.
                if (TextUtils.isEmpty(encryptedValue)) {
                    Logger.getInstance(appContext).log(Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.DEFAULT, "Preferences", "updateOldValues()", "encrypted value is empty for key: " + oldPreferencesKey);
                    return false;
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(newPreferencesKey, encryptedValue).commit();

                // The value is read back before the old key is removed, so a failed write never
                // loses the only copy.
                String newValue = preferences.getString(newPreferencesKey, null);
                if (TextUtils.isEmpty(newValue)) {
                    Logger.getInstance(appContext).log(Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.DEFAULT, "Preferences", "updateOldValues()", "new value is not stored properly and returned empty");
                    return false;
                } else {
                    editor.remove(oldPreferencesKey).commit();
                    return true;
                }
            }
        } else {
            return true;
        }
    }
}
