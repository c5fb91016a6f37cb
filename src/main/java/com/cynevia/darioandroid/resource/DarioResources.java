/*
 * Singleton that serves localized strings, arrays, options, defaults and files from one shared
 * Locale object, which a Localizer fills for the current language and region. The constructor
 * loads that locale from saved preferences. When no locale is set or no registration results
 * exist, it falls back to the system language and country. It also reads a test-mode flag that
 * prefixes strings with a marker. Changing the locale clears and refills the same Locale instance,
 * saves the language and region, and broadcasts notifications. Update checks go through the
 * Localizer and an over-the-air updater, and files in a private updated folder override bundled
 * assets.
 */
package com.cynevia.darioandroid.resource;

import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid._devmode.tool.DevTools;
import com.cynevia.darioandroid.communication.IResultHandler;
import com.cynevia.darioandroid.fragments.help.TermsOfUseFragment;
import com.cynevia.darioandroid.fragments.help.usermanual.SystemUserGuideFragment;
import com.cynevia.darioandroid.notifications.DarioNotificationManager;
import com.cynevia.darioandroid.notifications.loc.DarioNotificationLocApplyLocalization;
import com.cynevia.darioandroid.notifications.loc.DarioNotificationLocAskUserToUpdate;
import com.cynevia.darioandroid.notifications.loc.DarioNotificationRegionChange;
import com.cynevia.darioandroid.notifications.loc.DarioNotificationRegionChangeInternal;
import com.cynevia.darioandroid.usage_reminders.model.UsageReminderModel;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.LocalizationCheckUtils;
import com.cynevia.darioandroid.utils.PreferencesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DarioResources implements LocalChangedReceiver.onRegionChangedBySystemListener {

    public final static String PREFIX_FOR_LOCALIZED_KEY_IN_JSON = "KEY_TEXT_";
    public static final String VALUE_TRUE = "1";
    /**
     * Prepended to each result of getString(String) while test mode is on, so localized text is
     * visibly tagged.
     */
    public static final String MARKER = "&;";
    /**
     * Replaced positionally by getString(key, args) and by the two-argument getCorrectedString.
     */
    public static final String PLACEHOLDER = "%@";

    /**
     * Goes through the application singleton's resources, so it depends on that instance already
     * existing.
     */
    public static String getLocalizedString(String key) {
        return Dario.getInstance().getDarioResources().getString(key);
    }

    //region - subparts
    private final UpdatedLocalizer updatedLocalizer;
    private final DarioPreferences mDarioPreferences;
    private final DarioNotificationManager mDarioNotificationManager;
    /**
     * Owns the localization directory ldir, whose name getCurrentLocalizationRevision parses as
     * the applied revision.
     */
    private Localizer localizer;
    private Dario app;
    private Resources res;
    private Gson gson;
    private boolean mIsTechMode;
    //endregion

    //region - initialisation
    @Inject
    public DarioResources(@NonNull Dario context, @NonNull DarioPreferences darioPreferences, @NonNull DarioNotificationManager darioNotificationManager) {
        app = context;
        mDarioPreferences = darioPreferences;
        mDarioNotificationManager = darioNotificationManager;
        res = context.getResources();
        // This is the package's own Locale class. The system language and country are read later
        // through the fully qualified java.util.Locale.
        locale = new Locale();

        File files = app.getFilesDir();
        // getFileUri looks in this updated-files folder before falling back to bundled assets.
        File updatedFilesFolder = new File(files, "updated-files");
        updatedFilesFolderAbsPath = updatedFilesFolder.getAbsolutePath();
        OverTheAirLocalizationUpdate updater = new OverTheAirLocalizationUpdate();
        // The subscriber is handed listeners from the terms-of-use, user guide and usage reminder
        // classes.
        UpdateMeOnFileChangeSubscriber subscriber = new UpdateMeOnFileChangeSubscriber(TermsOfUseFragment.getUpdateListener(), SystemUserGuideFragment.getUpdateListener(), UsageReminderModel.getUpdateListener());
        updatedLocalizer = new UpdatedLocalizer(app, updater, subscriber, updatedFilesFolder);

        //init class that download and apply updates for localization
        localizer = new Localizer(app);

        //initialize resources for the current locale
        localizer.initLocale(mDarioPreferences.getUserLanguage(), mDarioPreferences.getUserRegion(), locale);

        // Registered for both boxed and primitive booleans, so getFromJson accepts JSON numbers
        // and strings in boolean fields.
        gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, IntAsBooleanAdapter)
                .registerTypeAdapter(boolean.class, IntAsBooleanAdapter).create();

        //fall back to the system locale when no locale is set or there are no registration results
        if (!mDarioPreferences.getIsLocaleSet() || mDarioPreferences.getRegistrationResults() == null) {
            // This runs after the locale was already filled from preferences, so the locale is
            // cleared and filled again with the system-derived values.
            initLocalBySystemRegionSettings();
        }

        // Stored as an int preference where 1 enables test mode. setTechMode also broadcasts a
        // re-apply notification during construction.
        setTechMode(PreferencesUtils.getSharedPreferencesInt(context.getApplicationContext(), "localizationTestMode") == 1 ? true : false);
    }

    /**
     * Allows to access resources like res/values/strings.xml
     *
     * @param id
     * @return
     */
    @Deprecated
    public String getString(int id) {
        return res.getString(id);
    }

    /**
     * @param key
     * @return null if the key is missing
     */
    public String getString(String key) {
        // Outside test mode a missing key gives null. In test mode, concatenation turns a missing
        // key into the marker followed by the text null.
        return mIsTechMode ? MARKER + locale.strings.get(key) : locale.strings.get(key);
    }

    public String getMissingString(String key) {
        String s = getString(key);
        // Falls back to the key itself for a null or empty value. In test mode the result always
        // starts with the marker, so this fallback never applies there.
        return TextUtils.isEmpty(s) ? key : s;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getCorrectedString(String key, String find, String replace) {
        // Replaces every literal occurrence. Outside test mode a missing key makes getString
        // return null, and replace then throws NullPointerException.
        return getString(key).replace(find, replace);
    }

    public String getCorrectedString(String key, String replace) {
        return getString(key).replace(PLACEHOLDER, replace);
    }

    /**
     * Ignores test mode. Each argument replaces the next placeholder in order, and an argument
     * with no placeholder left changes nothing. quoteReplacement keeps a dollar sign or backslash
     * in an argument from being read as a group reference. Example: a template with text From,
     * placeholder, to, placeholder and arguments 3 and 7 becomes From 3 to 7.
     */
    public String getString(String key, Object... args) {
        String template = locale.strings.get(key);
        for (Object arg : args) {
            template = template.replaceFirst(PLACEHOLDER, java.util.regex.Matcher.quoteReplacement(arg.toString())); //argument can be date for example
        }
        return template;
    }

    public ArrayList<String> getStringArray(String key) {
        return locale.arrays.get(key);
    }

    /**
     * Some key/value pairs is described by the list.
     * This list is available as option.
     *
     * @param optionName
     * @return
     */
    public LinkedHashMap<String, Object> getOptions(String optionName) {
        // Unchecked cast: a stored option that is not a LinkedHashMap throws ClassCastException
        // here. A LinkedHashMap keeps the list's insertion order.
        return (LinkedHashMap<String, Object>) locale.options.get(optionName);
    }

    public String getDefaultValue(String optionName) {
        return locale.defaults.get(optionName);
    }

    public Uri getFileUri(String fileKey) throws URISyntaxException {
        //file-key=>file-name
        String fileName = locale.files.get(fileKey);

        //check if the file updated
        File file = new File(updatedFilesFolderAbsPath + "/" + fileName);
        // An updated copy wins. Otherwise the bundled asset under localres/119 is used, with image
        // names adjusted by Localizer for screen resolution.
        if (file.exists()) {
            return Uri.parse("file://" + file.getAbsolutePath());
        }
        return Uri.parse("file:///android_asset/localres/119/" + ((Localizer.isFileImage(fileName)) ?
                (Localizer.fixPathForResolution(app, fileName)) : fileName)
        );
    }

    public String getFilePath(String fileKey) {
        return locale.files.get(fileKey);
    }

    public InputStream getFileInputStreamFromPath(String fileRelPath) throws IOException {
        // Checks the Localizer's current directory, not updated-files, before falling back to the
        // same bundled asset folder.
        File file = new File(localizer.ldir.getAbsolutePath() + "/" + fileRelPath);
        if (file.exists()) {
            return new FileInputStream(file);
        } else {
            return app.getAssets().open("localres/119/" + fileRelPath);
        }
    }

    /**
     * get version of current applied locale
     */
    public Integer getCurrentLocalizationRevision() {
        // A directory name that is not an integer throws NumberFormatException.
        return Integer.valueOf(localizer.ldir.getName());
    }

    public void reinitLocaleResources() {
        localizer.initLocaleResources();
    }

    //endregion

    //region - work with locale

    /**
     * Same as changeLocale(lang,region,true)
     *
     * @param lang
     * @param region
     */
    public void changeLocale(String lang, String region) {
        changeLocale(lang, region, true);
    }

    /**
     * @param lang
     * @param region
     * @param noticeApp send notice to all app that localization updated
     */
    public void changeLocale(String lang, String region, boolean noticeApp) {
        DarioUtils.log(lang + ", " + region);

        // Read before changeLocaleInternal overwrites the preference, so the notifications can
        // carry both the old and the new region.
        String lastRegion = Dario.getInstance().getPreferences().getUserRegion();
        changeLocaleInternal(lang, region);

        // Only the two public notifications depend on noticeApp. The internal region-change
        // notification below is sent on every call.
        if (noticeApp) {
            Dario.getNotificationManager().broadcast(new DarioNotificationLocApplyLocalization());
            Dario.getNotificationManager().broadcast(new DarioNotificationRegionChange(lastRegion, region));
        }

        Dario.getNotificationManager().broadcast(new DarioNotificationRegionChangeInternal(lastRegion, region));
    }

    /**
     * Clear locale and init it with current params
     *
     * @param lang
     * @param region
     */
    private void changeLocaleInternal(String lang, String region) {
        DarioUtils.log(lang + ", " + region);
        //clear locale
        localizer.clearLocale(locale);
        localizer.initLocale(lang, region, locale);

        // Saved only after initLocale returns, so an exception there leaves the stored language
        // and region unchanged.
        mDarioPreferences.setUserLanguage(lang);
        mDarioPreferences.setUserRegion(region);
    }

    public void checkLocaleUpdates() {
        if (Dario.ENVIRONMENT.isShowHints()) {
            DevTools.showHint("checkLocaleUpdates (curRev: " + getCurrentLocalizationRevision());
        }

        localizer.checkLocalizationUpdates(mDarioPreferences.getUserLanguage(), mDarioPreferences.getUserRegion(), getCurrentLocalizationRevision(), new ICheckUpdatesHandler() {
            @Override
            public void process(LocalizationUpdateMetadata data) {
                // The check time is recorded whenever the callback runs, even when no update is
                // offered.
                LocalizationCheckUtils.setLastUpdateCheckTime(Calendar.getInstance().getTimeInMillis());

                // The user is asked only when the metadata has a revision and at least one
                // message.
                if (data == null || data.revision == null || data.messages == null || data.messages.size() <= 0) {
                    return;
                }

                Dario.getNotificationManager().broadcast(new DarioNotificationLocAskUserToUpdate(data));
            }
        });

        // The over-the-air file check is started directly, without waiting for the callback above.
        updatedLocalizer.checkIfUpdateNeeded();
    }

    public void executeLocaleUpdate(Integer revision, IResultHandler handler) {
        localizer.pullNewLocaleResources(revision, handler);
    }

    public void cancelLoacaleUpdate() {
        localizer.cancelUpdate();
    }

    public void setTechMode(boolean enabled) {
        mIsTechMode = enabled;
        // The re-apply broadcast lets displayed text add or drop the marker.
        mDarioNotificationManager.broadcast(new DarioNotificationLocApplyLocalization());
    }

    public <T> T getFromJson(String key, Class<T> clazz) {
        // Reads the raw string map, bypassing test mode, so the marker never enters the JSON.
        String json = locale.strings.get(key);

        if (json == null) {
            return null;
        }

        return gson.fromJson(json, clazz);
    }
    //endregion

    public String getCountryDefaultMeasurementUnit(String language, String region) {
        // The static cache is keyed by region only: language matters only on the first lookup of
        // each region. A null result is stored but fails the check below, so that region is
        // fetched again next time.
        if (defaultMeasurementUnitsByRegion == null) {
            defaultMeasurementUnitsByRegion = new HashMap<>();
        }
        if (defaultMeasurementUnitsByRegion.get(region) != null) {
            return defaultMeasurementUnitsByRegion.get(region);
        }

        defaultMeasurementUnitsByRegion.put(region, localizer.getLocalDefaultsOfKey(language, region, "property_sglu"));
        return defaultMeasurementUnitsByRegion.get(region);
    }

    /**
     * Static, so cached units survive across instances of this class.
     */
    private static Map<String, String> defaultMeasurementUnitsByRegion;
    private volatile Locale locale; //current locale params

    //region - private
    private final String updatedFilesFolderAbsPath;

    /**
     * Accepts booleans, nulls, numbers and strings. For example, 2 reads true, and a JSON string 1
     * reads false, because Boolean.parseBoolean only accepts true in any case.
     */
    private static final TypeAdapter<Boolean> IntAsBooleanAdapter = new TypeAdapter<Boolean>() {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                // Writes a real JSON boolean, not a number.
                out.value(value);
            }
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            JsonToken peek = in.peek();
            switch (peek) {
                case BOOLEAN:
                    return in.nextBoolean();
                case NULL:
                    in.nextNull();
                    return null;
                case NUMBER:
                    // Take "0" as false and anything else as true.
                    return in.nextInt() != 0;
                case STRING:
                    return Boolean.parseBoolean(in.nextString());
                default:
                    // Arrays, objects and any other token kinds end here.
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
            }
        }
    };
    //endregion

    public boolean isCountryChangeAllowedForRegion(String region) {

        // Changing is allowed unless the region's DisableRegionChangingSetting text for the
        // current language is exactly 1, so a missing value allows it.
        return !(VALUE_TRUE.equals(localizer.getTextValueOfKeyForRegion(mDarioPreferences.getUserLanguage(), region, "DisableRegionChangingSetting")));
    }

    @Override
    public void onRegionChanged() {
        // Once registration results exist, system region changes no longer alter the chosen
        // locale.
        if (mDarioPreferences.getRegistrationResults() != null) {
            return;
        }

        initLocalBySystemRegionSettings();
    }

    private void initLocalBySystemRegionSettings() {
        String curLanguage = java.util.Locale.getDefault().getLanguage();
        String countryId = java.util.Locale.getDefault().getCountry();
        try {
            // The system language or country is kept only when it is in the option list; otherwise
            // the list default is used. For example, a system language listed with an unlisted
            // country gives that language plus the regionList default.
            mDarioPreferences.setUserLanguage((getOptions("languageList").keySet().contains(curLanguage)) ? curLanguage : getDefaultValue("languageList"));
            mDarioPreferences.setUserRegion((getOptions("regionList").keySet().contains(countryId)) ? countryId : getDefaultValue("regionList"));
        } catch (NullPointerException e) {
            mDarioPreferences.setUserLanguage("en");
            mDarioPreferences.setUserRegion("GB");
        }

        // Reloads the shared locale with the pair just saved.
        localizer.clearLocale(locale);
        localizer.initLocale(mDarioPreferences.getUserLanguage(), mDarioPreferences.getUserRegion(), locale);
    }
}
