/*
 * Stores the app's per-install and per-user settings in one private SharedPreferences file, each
 * value under a string key, and each getter returns a fixed default when its key is absent. Some
 * keys get a prefix. Endpoint and sync paths take the caller's user hash, sync stats and the
 * rate-popup count take the application's user secret, and the phone-approval flag takes the
 * stored hash or id. The two sync credentials are AES-encrypted with a key derived from the
 * application's identity, so setter and getter must see the same user. Registration secrets live
 * in a Gson-serialized map keyed by a user digest. Every write uses apply() except the full wipe,
 * which commits.
 */
package com.cynevia.darioandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.crypto.Crypto;
import com.cynevia.darioandroid.crypto.exception.AESDecryptException;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.FitnessAppSyncHelper;
import com.cynevia.darioandroid.utils.ClientAppInfoHelper;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance, and so one preferences handle, serves the app through the injector. All persistent
 * state lives in the preferences file, not in fields.
 */
@Singleton
public class DarioPreferences {

    /**
     * Turns the registration-secret map into the JSON string stored under USER_SECRET_MAP, and
     * back again.
     */
    private final Gson mGson = new Gson();
    /**
     * Supplies the preferences file at construction. Later it also gives the user hash, the stored
     * user id and the resources used by the encrypted and blood-glucose accessors.
     */
    private final Dario mApp;
    /**
     * getModifiedTime and getTempModifiedTime return this when their key was never written, so
     * callers can tell an unset time from a real one.
     */
    public static final long NOT_INIT_VALUE = -1L;

    private static final String INSTALLATION_TIME = "installation_time";
    private static final String USER_EMAIL = "user_mail";
    private static final String USER_HASH = "user_hash";
    private static final String USER_ID = "user_id";
    private static final String USER_FACEBOOK_TOKEN = "user_facebook_token";
    private static final String SYNC_FIRST_PULL_SUCCESS = "sync_FIRST_SYNC_SUCCESS";
    /**
     * The JSON of a map from user digest to user secret; see saveRegistrationResults.
     */
    private static final String USER_SECRET_MAP = "user_secret_map";

    private static final String USER_LANGUAGE = "user_language";
    private static final String USER_REGION = "user_region";

    private static final String EMAIL_CONFIRMATION_CODES = "email_confirmation_codes";

    /**
     * These are base names only. Stored keys get a user-hash prefix from getHashedKey, so each
     * user keeps separate paths.
     */
    private static final String COUCH_BASE_REMOTE_PATH = "couchBaseRemotePath";
    private static final String COUCH_BASE_PROXY_REMOTE_PATH = "cdb_proxy_remote_path";

    private static final String MODIFIED_TIME = "modified_time";
    private static final String TEMP_MODIFIED_TIME = "temp_modified_time";

    private static final String BG_LEVEL_UNITS_LAST_LOGIN = "BG_LEVEL_UNITS_LAST_LOGIN";
    private static final String LOW_BLOOD_GLUCOSE_LEVEL_ALERT_LAST_LOGIN = "LOW_BLOOD_GLUCOSE_LEVEL_ALERT_LAST_LOGIN";

    private static final String KEY_USER_WEIGHT_GOAL_REACH = "weight_goal_reach";

    private static final String INTERRUPTED_REGISTRATION_SESSION = "interrupted_registration_session";

    private static final String LOCALIZATION_LAST_CHECK_TIME = "localization_last_check_time";
    private static final String OVER_THE_AIR_LOCALIZATION_LAST_CHECK_TIME_IN_SCONDS = "over_the_air_localization_last_check_time";
    private static final String APP_VERSION_CODE = "version_code";

    private static final String LAST_SYNC_STATS = "last_sync_stats";
    private static final String NEW_END_POINTS = "newEndPoints";
    private static final String NEW_LOG_END_POINTS = "newLogEndPoints";
    private static final String SHOULD_SHOW_HC_CLICK_ON_EVENTS_DIALOG = "should_show_hc_click_on_events_dialog";
    private static final String SHOULD_SHOW_MEASURE_INSTRUCTIONS_FLAG = "show_measure_instructions";
    private static final String SHOULD_SHOW_RADIAL_GRAPH_MESSAGE_FLAG = "show_radial_graph";

    private static final String STRIP_COUNT_USAGE_LAST_RESPONSE = "strip_count_usage";
    private static final String USAGE_REMINDERS_STATE_UPDATE_NEEDED = "usage_reminders_state_update_needed";
    private static final String MEMBERSHIP_PROFILE_STATUS_GOALS_FILL = "membership_goals_filled";

    public void setEndPoint(String endPoint, String userHash) {
        setValueWithHash(NEW_END_POINTS ,  endPoint,  userHash);
    }

    public String getEndPoint(String userHash) {
        return getValueWithHash(NEW_END_POINTS ,  userHash);
    }

    public String getLogEndPoint(String userHash) {
        return getValueWithHash(NEW_LOG_END_POINTS ,  userHash);
    }

    public void setLogEndPoint(String endPoint, String userHash) {
        setValueWithHash(NEW_LOG_END_POINTS ,  endPoint,  userHash);
    }

    public String getCouchBaseRemotePath(String userHash) {
        return getValueWithHash(COUCH_BASE_REMOTE_PATH ,  userHash);
    }

    public void setCouchBaseRemotePath(String logEndPoint, String userHash) {
        setValueWithHash(COUCH_BASE_REMOTE_PATH ,  logEndPoint,  userHash);
    }

    public String getCouchBaseProxyRemotePath(String userHash) {
        return getValueWithHash(COUCH_BASE_PROXY_REMOTE_PATH ,  userHash);
    }

    public void setCouchBaseProxyRemotePath(String logEndPoint, String userHash) {
        setValueWithHash(COUCH_BASE_PROXY_REMOTE_PATH ,  logEndPoint,  userHash);
    }

    /**
     * Writes under userHash + key. With a null hash the value is dropped, because there is no user
     * to scope it to. Example: hash "abc" and NEW_END_POINTS store under "abcnewEndPoints".
     */
    private void setValueWithHash(String key, String value, String userHash) {
        if (userHash != null) {
            mPreferences.edit().putString(getHashedKey(key ,  userHash), value).apply();
        }
    }

    /**
     * Reads the same prefixed key. A null hash and a never-written key both give null.
     */
    private String getValueWithHash(String key, String userHash) {
        return (userHash != null) ? mPreferences.getString(getHashedKey(key ,  userHash), null) : null;
    }

    /**
     * Plain concatenation with no separator, so one hash gives each base key its own slot for that
     * user.
     */
    private static String getHashedKey(String key, String userHash){
        return userHash + key;
    }

    /**
     * Kept under PARAM_KEY_FROM_EMAIL, apart from USER_EMAIL, so clear() leaves it in place.
     */
    public void setLastUserMail(String lastUserMail){
        mPreferences.edit().putString(PARAM_KEY_FROM_EMAIL, lastUserMail).apply();
    }

    public String getLastUserMail(){
        return mPreferences.getString(PARAM_KEY_FROM_EMAIL, null);
    }


    /**
     * The injector calls this through DarioPreferences_Factory. The preferences file is opened in
     * private mode once, and every accessor uses that handle.
     */
    @Inject
    public DarioPreferences(Dario application) {
        mApp = application;
        mPreferences = mApp.getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Zero means never recorded, which setInstallationTime relies on.
     */
    public Long getInstallationTime() {
        return mPreferences.getLong(INSTALLATION_TIME, 0L);
    }

    /**
     * Write-once: only the first call with a stored zero saves a value, and later calls are
     * ignored. Passing 0 leaves the slot open for a later call.
     */
    public void setInstallationTime(final long value) {
        if (getInstallationTime() == 0L) {
            mPreferences.edit().putLong(INSTALLATION_TIME, value).apply();
        }
    }

    private static final String SHARED_PREFERENCE_FILE_NAME = "Preferences";
    private static final String PARAM_KEY_FROM_EMAIL = "fromEmail";

    /**
     * The single handle opened in the constructor, used for every read and write.
     */
    private final SharedPreferences mPreferences;

    /**
     * Removes the login keys, both encrypted credentials, the first-sync flag and the one-time
     * hint flags in one apply(). Other keys survive, including language, region, the modified
     * times, the hash-prefixed endpoints, the last mail and the registration map.
     */
    public void clear() {
        mPreferences.edit().remove(SHOULD_SHOW_MEASURE_INSTRUCTIONS_FLAG)
                .remove(SHOULD_SHOW_HC_CLICK_ON_EVENTS_DIALOG)
                .remove(SHOULD_SHOW_RADIAL_GRAPH_MESSAGE_FLAG)
                .remove(USER_EMAIL)
                .remove(USER_HASH)
                .remove(USER_ID)
                .remove(CDB_ACCESS_TOKEN)
                .remove(CDB_ACCESS_SECRET)
                .remove(SYNC_FIRST_PULL_SUCCESS)
                .remove(KEY_USER_WEIGHT_GOAL_REACH)
                .remove("inbox_messages_read_time")
                .remove("inbox_notifications_read_time")
                .remove(STRIP_COUNT_USAGE_LAST_RESPONSE)
                .remove(MEMBERSHIP_PROFILE_STATUS_GOALS_FILL).apply();
    }

    //WARNING: only for debug support
    public void clearPreferencesNotLoginForDebug() {
        // Resets the hint flags and both phone-support flags. The per-user key is computed from
        // the stored hash or id when this runs, so the user's approval flag is only reached while
        // one of them is stored.
        mPreferences.edit().remove(SHOULD_SHOW_MEASURE_INSTRUCTIONS_FLAG)
                .remove(SHOULD_SHOW_HC_CLICK_ON_EVENTS_DIALOG)
                .remove(SHOULD_SHOW_RADIAL_GRAPH_MESSAGE_FLAG)
                .remove(IS_PHONE_SUPPORTED_BY_DARIO)
                .remove(getPhoneApprovedForUserKey())
                .apply();
    }

    public void setEmail(String email) {
        mPreferences.edit().putString(USER_EMAIL, email).apply();
    }

    /**
     * Returns an empty string rather than null when unset. getUserHash and getUserId follow the
     * same rule, and isPhoneApprovedForUser depends on it.
     */
    public String getEmail() {
        return mPreferences.getString(USER_EMAIL, "");
    }

    public void setUserHash(String userHash) {
        mPreferences.edit().putString(USER_HASH, userHash).apply();
    }

    public String getUserHash() {
        return mPreferences.getString(USER_HASH, "");
    }

    public void setUserId(String userId) {
        mPreferences.edit().putString(USER_ID, userId).apply();
    }

    public String getUserId() {
        return mPreferences.getString(USER_ID, "");
    }

    public void setUserFacebookToken(String userFacebookToken) {
        mPreferences.edit().putString(USER_FACEBOOK_TOKEN, userFacebookToken).apply();
    }

    public String getUserFacebookToken() {
        return mPreferences.getString(USER_FACEBOOK_TOKEN, "");
    }

    private static final String CDB_ACCESS_TOKEN = "cdb_user_token";

    /**
     * The encryption key is the user hash, or an md5 of the lowercased getStoredUserId when no hash
     * exists. The getter must derive the same key, or decryption fails.
     */
    public void setCDBAccessToken(String cdbToken) {
        DarioUtils.log("setCDBAccessToken");
        String hash = mApp.getUserHash();
        if (hash.isEmpty()) {
            hash = Crypto.md5Encrypt(mApp.getStoredUserId().toLowerCase());
        }
        mPreferences.edit().putString(CDB_ACCESS_TOKEN, Crypto.AESEncrypt(cdbToken, hash)).apply();
    }

    /**
     * Returns an empty string when nothing is stored, or when the app has neither a user hash nor
     * a stored user id to derive the key from. Otherwise it decrypts with the same key choice as
     * setCDBAccessToken.
     */
    public String getCDBAccessToken() {
        //TODO REFACTOR
        String encryptedToken = mPreferences.getString(CDB_ACCESS_TOKEN, "");
        if (encryptedToken.length() == 0) {
            DarioUtils.logE("get cdbaccesstoken e1");
            return "";
        }
        if (mApp.getUserHash().isEmpty() && mApp.getStoredUserId().toLowerCase().isEmpty()) {
            DarioUtils.logE("get cdbaccesstoken e2");
            return "";
        }
        String decryptToken;
        String hash = mApp.getUserHash();
        if (hash.isEmpty()) {
            DarioUtils.logE("get cdbaccesstoken user hash empty, set facebook token");
            hash = Crypto.md5Encrypt(mApp.getStoredUserId().toLowerCase());
        }
        if (TextUtils.isEmpty(hash)) {
            DarioUtils.logE("empty facebook token!");
            hash = Crypto.md5Encrypt(mApp.getStoredUserId().toLowerCase());
        }
        decryptToken = Crypto.AESDecrypt(mPreferences.getString(CDB_ACCESS_TOKEN, ""), hash);
        return decryptToken;
    }

    private static final String CDB_ACCESS_SECRET = "cdb_user_secret";

    /**
     * Uses the same key derivation as setCDBAccessToken, so getCDBAccessSecret can decrypt it. The
     * token and the secret are stored under separate keys, and clear() removes both.
     */
    public void setCDBAccessSecret(String cdbSecret) {
        String hash = mApp.getUserHash();
        if (hash.isEmpty()) {
            hash = Crypto.md5Encrypt(mApp.getStoredUserId().toLowerCase());
        }
        mPreferences.edit().putString(CDB_ACCESS_SECRET, Crypto.AESEncrypt(cdbSecret, hash)).apply();

    }

    /**
     * Mirrors getCDBAccessToken. It returns an empty string when nothing is stored or when no
     * identity exists to derive the key from.
     */
    public String getCDBAccessSecret() {
        //TODO REFACTOR

        String encryptedSecret = mPreferences.getString(CDB_ACCESS_SECRET, "");

        if (encryptedSecret.length() == 0) {
            DarioUtils.logE("get getCDBAccessSecret e1");
            return "";
        }
        if (mApp.getUserHash().isEmpty() && mApp.getStoredUserId().toLowerCase().isEmpty()) {
            DarioUtils.logE("get getCDBAccessSecret e2");
            return "";
        }
        String decryptSecret;
        String hash = mApp.getUserHash();

        if (hash.isEmpty()) {
            hash = Crypto.md5Encrypt(mApp.getStoredUserId().toLowerCase());
        }
        decryptSecret = Crypto.AESDecrypt(mPreferences.getString(CDB_ACCESS_SECRET, ""), hash);
        return decryptSecret;

    }

    /**
     * Reads back as false when unset, and clear() removes it, so a new login starts as if no first
     * pull had succeeded.
     */
    public void setFirstSyncSuccess(boolean isSuccess) {
        mPreferences.edit().putBoolean(SYNC_FIRST_PULL_SUCCESS, isSuccess).apply();
    }

    public Boolean getFirstSyncSuccess() {
        return mPreferences.getBoolean(SYNC_FIRST_PULL_SUCCESS, false);
    }

    /**
     * Rebuilds the digest-to-secret map from JSON. It returns null both when nothing is stored,
     * since Gson gives null for a null string, and when parsing throws. Callers must therefore
     * treat null as no map.
     */
    public HashMap<String, String> getRegistrationResults() {
        // The anonymous TypeToken subclass keeps the generic HashMap<String, String> type, which a
        // plain class literal would erase.
        Type type = new TypeToken<HashMap<String, String>>() {}.getType();

        HashMap<String, String> result;
        try {
            result = mGson.fromJson(mPreferences.getString(USER_SECRET_MAP, null), type);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Drops the entry for the digest of email and userHash and writes the map back. If either
     * argument is null, nothing changes. A missing or unreadable map is replaced by an empty one,
     * so the stored value becomes "{}".
     */
    public void removeRegistrationResults(String email, String userHash) {
        if (email != null && userHash != null) {
            HashMap<String, String> results = getRegistrationResults();
            if (results == null) {
                results = new HashMap<>();
            }
            results.remove(Crypto.generateUserDigest(email, userHash));

            mPreferences.edit().putString(USER_SECRET_MAP, mGson.toJson(results)).apply();
        }
    }

    /**
     * Takes the digest directly, unlike removeRegistrationResults. It writes nothing when no map
     * is stored or the map fails to parse.
     */
    public void removeUserFromRegistrationResultsMap(String userDigest) {
        HashMap<String, String> results = getRegistrationResults();
        if (results == null) return;
        results.remove(userDigest);
        mPreferences.edit().putString(USER_SECRET_MAP, mGson.toJson(results)).apply();
    }

    /**
     * Stores email and hash as the current user even when some arguments are null. The secret goes
     * into the map under the digest of email and userHash only when all three are present, and a
     * repeated digest overwrites the earlier secret. The fitness-app helper runs last, after the
     * new identity is in place.
     */
    public void saveRegistrationResults(String email, String userHash, String userSecret) {
        setEmail(email);
        setUserHash(userHash);
        if (email != null && userHash != null && userSecret != null) {
            HashMap<String, String> results = getRegistrationResults();
            if (results == null) {
                results = new HashMap<>();
            }

            results.put(Crypto.generateUserDigest(email, userHash), userSecret);

            mPreferences.edit().putString(USER_SECRET_MAP, mGson.toJson(results)).apply();
        }
        FitnessAppSyncHelper.loadRunKeeperUser();
    }

    /**
     * Updates the map the same way as saveRegistrationResults, but the hash goes to the USER_ID
     * slot instead of USER_HASH. No fitness-app load follows.
     */
    public void saveRegistrationWithFacebookResults(String email, String userHash, String userSecret, String facebookToken) {
        setEmail(email);
        setUserId(userHash);
        if (email != null && userHash != null && userSecret != null) {
            HashMap<String, String> results = getRegistrationResults();
            if (results == null) {
                results = new HashMap<>();
            }
            results.put(Crypto.generateUserDigest(email, userHash), userSecret);

            mPreferences.edit().putString(USER_SECRET_MAP, mGson.toJson(results)).apply();
        }
    }

    /**
     * Wipes every key in the file, including install time, locale and registration map. commit()
     * writes synchronously before returning, while apply() only schedules the disk write.
     */
    public void cleanPreferencesCompletelyNow() {
        // use commit in this case
        mPreferences.edit().clear().commit();
    }

    /**
     * Returns null when the map is missing or unreadable.
     */
    public String getUserSecret(String email, String userHash) throws AESDecryptException {
        HashMap<String, String> results = getRegistrationResults();

        return (results == null) ? null : results.get(email);
    }

    public void saveEventLogSyncStats(String stats) {
        mPreferences.edit().putString(getKey(LAST_SYNC_STATS), stats).apply();
    }

    public String getEventLogSyncStats() {
        return mPreferences.getString(getKey(LAST_SYNC_STATS), null);
    }

    /**
     * Appends Crypto.md5Encrypt of the application's current user secret to the base name. Each
     * user's stats therefore sit under their own key, and after the secret changes the old value
     * is no longer found.
     */
    private static String getKey(String baseName) {
        return baseName + Crypto.md5Encrypt(Dario.getInstance().getUserSecret());
    }

    /**
     * True only when both language and region were stored with non-null values. The getters below
     * return the "en" and "GB" defaults, so they cannot tell a default from a stored choice.
     */
    public boolean getIsLocaleSet() {
        return mPreferences.contains(USER_LANGUAGE) && mPreferences.getString(USER_LANGUAGE, null) != null
                && mPreferences.contains(USER_REGION) && mPreferences.getString(USER_REGION, null) != null;
    }

    public String getUserLanguage() {
        return mPreferences.getString(USER_LANGUAGE, "en");
    }

    public void setUserLanguage(String userLanguage) {
        mPreferences.edit().putString(USER_LANGUAGE, userLanguage).apply();
    }

    public String getUserRegion() {
        return mPreferences.getString(USER_REGION, "GB");
    }

    public void setUserRegion(String userRegion) {
        mPreferences.edit().putString(USER_REGION, userRegion).apply();
    }

    /**
     * Wraps the stored units string in a static-data-change event with the type code "sglu" and
     * null remaining fields. If no units were ever stored, defaultUnits is used.
     */
    public DarioEventStaticDataChange getBloodGlucoseUnitsFromLastLogin(String defaultUnits) {
        return DarioEventFactory.getNewStaticDataChangeEvent("sglu", mPreferences.getString(BG_LEVEL_UNITS_LAST_LOGIN, defaultUnits), null, null);
    }

    /**
     * Stores the event's value as text, which getBloodGlucoseUnitsFromLastLogin reads back.
     */
    public void setBloodGlucoseUnitsFromLastLogin(DarioEventStaticDataChange newEvent) {
        mPreferences.edit().putString(BG_LEVEL_UNITS_LAST_LOGIN, newEvent.getValue().toString()).apply();
    }

    /**
     * Reads the stored level, or 3.3333333f when unset. It passes that float as the initial value
     * to ValueFactory, together with the last-login units, which default to "mgdl".
     */
    public ValueObject getHypoalertLevelFromLastLogin() {
        Float hypoalertLevel = mPreferences.getFloat(LOW_BLOOD_GLUCOSE_LEVEL_ALERT_LAST_LOGIN, 3.3333333f);
        return ValueFactory.newObjectForBGLevelWithInitialSIValue(mApp.getDarioResources(), getBloodGlucoseUnitsFromLastLogin("mgdl"), hypoalertLevel);
    }

    public void setHypoalertLevelFromLastLogin(Float hypoalertLevel) {
        mPreferences.edit().putFloat(LOW_BLOOD_GLUCOSE_LEVEL_ALERT_LAST_LOGIN, hypoalertLevel).apply();
    }

    /**
     * Parses the event's value text as a float. Non-numeric text makes Float.valueOf throw
     * NumberFormatException.
     */
    public void setHypoalertLevelFromLastLogin(DarioEventStaticDataChange newEvent) {
        setHypoalertLevelFromLastLogin(Float.valueOf(newEvent.getValue().toString()));
    }

    public void setModifiedTime(long time) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(MODIFIED_TIME, time);
        editor.apply();
    }

    public long getModifiedTime() {
        return mPreferences.getLong(MODIFIED_TIME, NOT_INIT_VALUE);
    }

    /**
     * Kept under a separate key from MODIFIED_TIME, and clear() touches neither.
     */
    public void setTempModifiedTime(long time) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(TEMP_MODIFIED_TIME, time);
        editor.apply();
    }

    public long getTempModifiedTime() {
        return mPreferences.getLong(TEMP_MODIFIED_TIME, NOT_INIT_VALUE);
    }

    /**
     * Null or empty removes the key, so getEmailConfirmationCodes then returns null rather than an
     * empty string.
     */
    public void setEmailConfirmationCodes(String emailConfirmationCodes) {
        if (TextUtils.isEmpty(emailConfirmationCodes)) {
            mPreferences.edit().remove(EMAIL_CONFIRMATION_CODES).apply();
        } else {
            mPreferences.edit().putString(EMAIL_CONFIRMATION_CODES, emailConfirmationCodes).apply();
        }
    }

    public String getEmailConfirmationCodes() {
        return mPreferences.getString(EMAIL_CONFIRMATION_CODES, null);
    }

    /**
     * Only true is stored. False or null removes the key, which isWeightGoalReached reads back as
     * false.
     */
    public void setWeightGoalReachValue(Boolean value) {
        if (value != null && value) {
            mPreferences.edit().putBoolean(KEY_USER_WEIGHT_GOAL_REACH, true).apply();
        } else {
            mPreferences.edit().remove(KEY_USER_WEIGHT_GOAL_REACH).apply();
        }
    }

    public boolean isWeightGoalReached() {
        return mPreferences.getBoolean(KEY_USER_WEIGHT_GOAL_REACH, false);
    }

    /**
     * Null or empty removes the key. isInterruptedRegistrationSessionExist checks only for the
     * key's presence, so it stays in step with whether a real session is stored.
     */
    public void setInterruptedRegistrationSession(String session) {
        if (TextUtils.isEmpty(session)) {
            mPreferences.edit().remove(INTERRUPTED_REGISTRATION_SESSION).apply();
        } else {
            mPreferences.edit().putString(INTERRUPTED_REGISTRATION_SESSION, session).apply();
        }
    }

    public String getInterruptedRegistrationSession() {
        return mPreferences.getString(INTERRUPTED_REGISTRATION_SESSION, null);
    }

    public boolean isInterruptedRegistrationSessionExist() {
        return mPreferences.contains(INTERRUPTED_REGISTRATION_SESSION);
    }

    public long getLastUpdateCheckTime() {
        return mPreferences.getLong(LOCALIZATION_LAST_CHECK_TIME, 0);
    }

    /**
     * Null removes the key, which getLastUpdateCheckTime then reports as 0.
     */
    public void setLastUpdateCheckTime(Long value) {
        if (value == null) {
            mPreferences.edit().remove(LOCALIZATION_LAST_CHECK_TIME).apply();
        } else {
            mPreferences.edit().putLong(LOCALIZATION_LAST_CHECK_TIME, value).apply();
        }
    }

    public float getTimeOfLastUploadedFileOverTheAirInSeconds() {
        return mPreferences.getFloat(OVER_THE_AIR_LOCALIZATION_LAST_CHECK_TIME_IN_SCONDS, 0);
    }

    /**
     * Zero means unset and removes the key. The getter's default is also 0, so both cases read the
     * same.
     */
    public void setTimeOfLastUploadedFileOverTheAirInSeconds(float value) {
        if (value == 0) {
            mPreferences.edit().remove(OVER_THE_AIR_LOCALIZATION_LAST_CHECK_TIME_IN_SCONDS).apply();
        } else {
            mPreferences.edit().putFloat(OVER_THE_AIR_LOCALIZATION_LAST_CHECK_TIME_IN_SCONDS, value).apply();
        }
    }

    public void setAppVersionCode(int value) {
        mPreferences.edit().putInt(APP_VERSION_CODE, value).apply();
    }

    /**
     * Falls back to ClientAppInfoHelper.VERSION_CODE_UNKNOWN when no code has been saved.
     */
    public int getAppVersionCode() {
        return mPreferences.getInt(APP_VERSION_CODE, ClientAppInfoHelper.VERSION_CODE_UNKNOWN);
    }

    /**
     * Null removes the key, which getInboxNotificationsLastReadTime reads back as 0. clear() also
     * removes it.
     */
    public void setInboxNotificationsLastReadTime(Long value) {
        if (value == null) {
            mPreferences.edit().remove("inbox_notifications_read_time").apply();
        } else {
            mPreferences.edit().putLong("inbox_notifications_read_time", value).apply();
        }
    }

    public long getInboxNotificationsLastReadTime() {
        return mPreferences.getLong("inbox_notifications_read_time", 0);
    }

    /**
     * A null value is unboxed for putLong and throws NullPointerException. This key is removed
     * only by clear() or a full wipe.
     */
    public void setInboxMessagesLastReadTime(Long value) {
        mPreferences.edit().putLong("inbox_messages_read_time", value).apply();
    }

    public long getInboxMessagesLastReadTime() {
        return mPreferences.getLong("inbox_messages_read_time", 0);
    }

    // -------------------------------------------------------------------------------------------
    // Rate app popup ----------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------
    private static final String RATE_POPUP_SHOW_MEASUREMENT_COUNT_KEY = "rate_popup_count";

    /**
     * The key is the application's user secret followed by the base name, so each user keeps a
     * separate counter.
     */
    public void setRatePopupShowMeasurementCount(int count) {
        mPreferences.edit().putInt(Dario.getInstance().getUserSecret()+RATE_POPUP_SHOW_MEASUREMENT_COUNT_KEY, count).apply();
    }

    /**
     * Returns 0 for a user with no stored count. It must see the same user secret as the setter,
     * or it reads another slot.
     */
    public int getRatePopupShowMeasurementCount() {
        return mPreferences.getInt(Dario.getInstance().getUserSecret()+RATE_POPUP_SHOW_MEASUREMENT_COUNT_KEY, 0);
    }

    // -------------------------------------------------------------------------------------------
    // Device Supported Flow ---------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------
    private final static String IS_PHONE_SUPPORTED_BY_DARIO = "is_phone_model_supported";

    public boolean isPhoneApprovedForUser() {
        // Returns false when neither a user hash nor a user id is stored.
        if (getUserHash().isEmpty() && getUserId().isEmpty()) return false;
        // Reads the per-user flag written by markPhoneApprovedForUser.
        return mPreferences.getBoolean(getPhoneApprovedForUserKey(), false);
    }

    /**
     * Does nothing without a stored hash or id, so the flag is never written under the empty key
     * that getPhoneApprovedForUserKey returns then.
     */
    public void markPhoneApprovedForUser() {
        if (getUserHash().isEmpty() && getUserId().isEmpty()) return;
        mPreferences.edit().putBoolean(getPhoneApprovedForUserKey(), true).apply();
    }

    /**
     * Device-wide and not scoped to a user. clear() keeps it, while
     * clearPreferencesNotLoginForDebug removes it.
     */
    public void markPhoneSupportedByDario() {
        mPreferences.edit().putBoolean(IS_PHONE_SUPPORTED_BY_DARIO, true).apply();
    }

    public boolean isPhoneSupportedByDario() {
        return mPreferences.getBoolean(IS_PHONE_SUPPORTED_BY_DARIO, false);
    }

    /**
     * Prefers the user hash and falls back to the user id, the slots filled by
     * saveRegistrationResults and saveRegistrationWithFacebookResults respectively. Example: an
     * empty hash and id "42" give "user_accepted_unsupported_devices_42". Both empty give "".
     */
    @NonNull
    private String getPhoneApprovedForUserKey() {
        String userIdentifier = getUserHash();
        if (userIdentifier.isEmpty()) userIdentifier = getUserId();

        return userIdentifier.isEmpty() ? "" : "user_accepted_unsupported_devices_" + userIdentifier;
    }

    private static final String WAS_LORVIVEL_UPDATE_TO_DARIO_SERVER_FAILED = "lorvivel_update_to_dario_server_failed";

    /**
     * Synchronized on this instance together with setLorvivelKey. Returns an empty string when
     * nothing is stored.
     */
    public synchronized String getLorvivelKeyIfExist() {
        return mPreferences.getString(WAS_LORVIVEL_UPDATE_TO_DARIO_SERVER_FAILED, "");
    }

    public synchronized void setLorvivelKey(@NonNull String lorvivelKey) {
        mPreferences.edit().putString(WAS_LORVIVEL_UPDATE_TO_DARIO_SERVER_FAILED, lorvivelKey).apply();
    }

    /**
     * Null until a response is stored. clear() removes it.
     */
    public String getStripCountUsage() {
        return mPreferences.getString(STRIP_COUNT_USAGE_LAST_RESPONSE, null);
    }

    public void setStripCountUsage(String stripCountUsage) {
        mPreferences.edit().putString(STRIP_COUNT_USAGE_LAST_RESPONSE, stripCountUsage).apply();
    }

    /**
     * Reads false when unset, and clear() resets it.
     */
    public boolean getMembershipProfileStatusGoalsFilled() {
        return mPreferences.getBoolean(MEMBERSHIP_PROFILE_STATUS_GOALS_FILL, false);
    }

    public void setMembershipProfileStatusGoalsFilled(boolean isFilled) {
        mPreferences.edit().putBoolean(MEMBERSHIP_PROFILE_STATUS_GOALS_FILL, isFilled).apply();
    }


    public void setNeedToUpdateRemindersList(boolean needToUpdateRemindersList) {
        mPreferences.edit().putBoolean(USAGE_REMINDERS_STATE_UPDATE_NEEDED, needToUpdateRemindersList).apply();
    }

    /**
     * Reads false when never set, and no method here removes it except the full wipe.
     */
    public boolean getNeedToUpdateRemindersList() {
        return mPreferences.getBoolean(USAGE_REMINDERS_STATE_UPDATE_NEEDED, false);
    }

    private static final String BELNOVEL_RECENT_PERIPHERAL_IDS = "belnovel_recent";

    /**
     * Stored as one string whose format belongs to the caller.
     */
    public void setBelnovelRecentPeripherals(String connectedPeripherals) {
        mPreferences.edit().putString(BELNOVEL_RECENT_PERIPHERAL_IDS, connectedPeripherals).apply();
    }

    public String getBelnovelRecentPeripherals() {
        return mPreferences.getString(BELNOVEL_RECENT_PERIPHERAL_IDS, null);
    }


    /**
     * Null removes the key, which getPedoSyncTime then reads back as 0.
     */
    public void setPedoSyncTime(Long pedoLastSyncTimeStamp) {
        if (pedoLastSyncTimeStamp == null) {
            mPreferences.edit().remove("key_pedo_sync_time").apply();
        } else {
            mPreferences.edit().putLong("key_pedo_sync_time", pedoLastSyncTimeStamp).apply();
        }
    }

    public long getPedoSyncTime() {
        return mPreferences.getLong("key_pedo_sync_time", 0);
    }
}
