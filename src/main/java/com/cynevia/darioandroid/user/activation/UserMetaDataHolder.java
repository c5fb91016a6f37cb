/*
 * Reads user data from preferences and the local database: email, region, hash or id, first name,
 * measurement units, and the two alert thresholds. appendUserMetaDataToUrl decorates a valid URL
 * with query parameters (hashed email, hashed meter serial, a platform flag, an optional region
 * and analytics values), but only when a well-formed email is stored. The unit and threshold
 * getters throw IllegalStateException when their static data entry is absent.
 */
package com.cynevia.darioandroid.user.activation;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.analytics.AnalyticsManager;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.uri.utils.UriUtils;
import com.cynevia.darioandroid.utils.DarioUtils;

import javax.inject.Inject;

import org.apache.commons.codec.digest.DigestUtils;

public final class UserMetaDataHolder {
    private final DarioPreferences mPrefs;
    private final DBAdapter mDb;

    private final String EMAIL_PARAM = "p1";
    private final String SERIAL_PARAM = "p2";
    private final String REG_PARAM = "reg";
    private final String PLATFORM_PARAM = "is_android";
    private static final String DEFAULT = "default";
    private String NAME_CONSTANT = "morgan";

    @Inject
    public UserMetaDataHolder(final DarioPreferences prefs,
                              final DBAdapter db) {
        mPrefs = prefs;
        mDb = db;
    }

    /**
     * The URL is returned unchanged when it fails UriUtils validation or when the stored email is
     * null, empty, or does not match Patterns.EMAIL_ADDRESS.
     */
    public String appendUserMetaDataToUrl(String url) {
        if (!UriUtils.isUrlValid(url)) {
            return url;
        }

        String email = mPrefs.getEmail();
        String region = mPrefs.getUserRegion();
        if (email != null && !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Uri uri = Uri.parse(url);
            Uri.Builder uriBuilder = uri.buildUpon();
            // "taga" is added with the value "app" only when absent, so a value already in the URL
            // is kept.
            if (null == uri.getQueryParameter("taga")) {
                uriBuilder.appendQueryParameter("taga", "app");
            }

            // The region is appended in lower case only for URLs carrying default=1. For example,
            // region "US" on "...?default=1" adds reg=us, while a null region adds nothing.
            if (uri != null && region != null && uri.getQueryParameter("default") != null && uri.getQueryParameter("default").equals("1")) {
                uriBuilder = uriBuilder.appendQueryParameter(REG_PARAM, region.toLowerCase());
            }

            // An empty formatted serial is sent as an empty p2 value rather than as a hash of the
            // empty string.
            String meterSerial = DarioUtils.formatMeterIdToHumanReadable(mDb.getGlucoIdOfLastMeasurementEventWithDongle());
            // p1 is the MD5 hex of the email joined with the constant, so the raw email never
            // appears in the URL.
            uriBuilder.appendQueryParameter(EMAIL_PARAM, DigestUtils.md5Hex(email + NAME_CONSTANT))
                    .appendQueryParameter(SERIAL_PARAM, meterSerial.isEmpty() ? "" : DigestUtils.md5Hex(meterSerial))
                    .appendQueryParameter(PLATFORM_PARAM, "1");

            // Analytics parameters are added last, after all the user parameters.
            uriBuilder = AnalyticsManager.appendAnalyticsParamsToUri(uriBuilder);
            return uriBuilder.build().toString();
        }
        return url;
    }

    public String getUserMeasurementUnits() throws IllegalStateException {
        // A missing "sglu" entry or value throws; the value is cast to String, so a stored value
        // of another type throws ClassCastException.
        DarioEventStaticDataChange unitsEvent = mDb.getStaticData("sglu");
        if (unitsEvent == null || unitsEvent.getValue() == null) {
            throw new IllegalStateException("how can this be?, no bg level?");
        }
        return (String) unitsEvent.getValue();
    }

    public boolean isMeasurementUnitsMgdl() throws IllegalStateException {
        // True only for the exact string "mgdl"; a missing units entry propagates the
        // IllegalStateException.
        return "mgdl".equals(getUserMeasurementUnits());
    }


    public String getUserFirstName() {
        DarioEventStaticDataChange firstNameEvent = mDb.getStaticData("sfnm");
        // A missing entry or a null value both yield "", never null.
        String userFirstName = firstNameEvent == null ? null : (String) firstNameEvent.getValue();
        return userFirstName == null ? "" : userFirstName;
    }

    public String getUserEmail() {
        return mPrefs.getEmail();
    }

    /**
     * This method will return user hash if exists,
     * otherwise will return user id
     *
     * @return String as user unique identifier
     */
    public String getUserUniqueIdentifier() {
        final String userHash = mPrefs.getUserHash();
        return TextUtils.isEmpty(userHash) ? mPrefs.getUserId() : userHash;
    }

    public float getCurrentHyperAlertLevelFromDb() {
        DarioEventStaticDataChange calculatedHypoEvent = null;
        try {
            // Any failure while reading "fuga", including a missing entry, is wrapped in
            // IllegalStateException.
            calculatedHypoEvent = mDb.getStaticData("fuga");
            if (calculatedHypoEvent == null || calculatedHypoEvent.getValue() == null) {
                throw new IllegalStateException("how can this be?, no hyper value level");
            }
        } catch (Exception e) {
            throw new IllegalStateException("how can this be?, no hyper value level", e);
        }
        // The value is parsed from its string form outside the try, so "180" gives 180.0f, while
        // non-numeric text throws NumberFormatException unwrapped.
        return Float.parseFloat(calculatedHypoEvent.getValue().toString());
    }

    public float getCurrentHypoAlertLevelFromDb() {
        DarioEventStaticDataChange calculatedHyperEvent = null;
        try {
            // Same pattern as the hyper getter, but reading "flga"; an absent entry is rethrown
            // with the hypo message.
            calculatedHyperEvent = mDb.getStaticData("flga");
            if (calculatedHyperEvent == null || calculatedHyperEvent.getValue() == null) {
                throw new IllegalStateException("how can this be?, no hyper value level");
            }
        } catch (Exception e) {
            throw new IllegalStateException("how can this be?, no hypo value level", e);
        }
        return Float.parseFloat(calculatedHyperEvent.getValue().toString());
    }

    public String getUserRegion() {
        return mPrefs.getUserRegion();
    }

    public String getUserHash() {
        return mPrefs.getUserHash();
    }
}
