/*
 * Holds string, float and char constants. They name unit choices, gender and language values and
 * default region and language, and give short property IDs for static data changes. It also holds
 * a glucose conversion coefficient and a default low-glucose alert value. The class has no state
 * and no methods of its own. Every field is a compile-time constant, so javac copies the values
 * into the classes that use them, and changing one means recompiling those classes.
 */
package com.cynevia.darioandroid.BL.ValueObject3version;

public class SettingsValuesProvider {

    /**
     * Holds the same text as DIABETES_PROFILE_UNIT_MGDL below, so both constants match the same
     * stored value under String.equals.
     */
    public final static String DEFAULT_BG_LEVEL_UNITS = "mgdl";

    /**
     * Only the factor lives here; this class performs no conversion with it.
     */
    public final static float GLUCOSE_UNIT_CONVERTION_COEFICIENT_VALUE = 18.0f;
    public final static float DEFAULT_LOW_BLOOD_GLUCOSE_LEVEL_ALERT = 3.3333333f;

    /**
     * Spelled "mmoll", so any text compared against it must match that exact spelling.
     */
    public final static String DIABETES_PROFILE_UNIT_MMOL = "mmoll";
    public final static String DIABETES_PROFILE_UNIT_MGDL = "mgdl";

    public final static String DIABETES_PROFILE_CARBS_EXCHANGES = "exchanges";
    public final static String DIABETES_PROFILE_CARBS_UNITS = "units";

    public final static String PERSONAL_PROFILE_UNIT_IMPERIAL = "imperial";
    public final static String PERSONAL_PROFILE_UNIT_METRIC = "metric";

    public final static String PERSONAL_PROFILE_GENDER_MALE = "male";
    public final static String PERSONAL_PROFILE_GENDER_FEMALE = "female";

    /**
     * USER_LANGUAGE_DEF below holds the same "en" text.
     */
    public static final String LANGUAGE_ENGLISH = "en";

    /**
     * These keys are four-letter strings, and equality with them is exact and case-sensitive under
     * String.equals.
     */
    public static final String AUTO_SEND_HYPO_SMS_PROPERTY_KEY = "iasm";
    public static final String FLAG_PROVIDER_PROPERTY_KEY = "aumd";


    /**
     * Default language and region pair; the language text equals LANGUAGE_ENGLISH.
     */
    public static final String USER_LANGUAGE_DEF = "en";
    public static final String USER_REGION_DEF = "GB";

    /**
     * The type tags are chars, so they compare with == rather than equals.
     */
    public static final char STATIC_DATA_CHANGE_PROPERTY_TYPE_STRING = 's';
    public static final char STATIC_DATA_CHANGE_PROPERTY_TYPE_FLOAT = 'f';
    public static final char STATIC_DATA_CHANGE_PROPERTY_TYPE_INTEGER = 'i';
    public static final char  STATIC_DATA_CHANGE_PROPERTY_TYPE_ARRAY = 'a';


    /**
     * Every property ID in this class, including the two keys above, begins with one of the four
     * tag characters s, f, i or a; nothing here enforces a link between an ID and a tag.
     */
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_REGION = "srgn";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_LANGUAGE = "slng";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_UNITS = "sunt";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_FIRST_NAME = "sfnm";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_LAST_NAME = "slnm";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_GENDER = "sgnd";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_DIABETES_TYPE = "sdbt";
    /**
     * Unlike its neighbours, this ID starts with 'i', not 's'.
     */
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_DATE_OF_BIRTH = "idob";

    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_INSULIN_TREATMENT = "sitr";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_BASAL_MEDICATION = "sbsm";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_BOLUS_MEDICATION = "sblm";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_GLUCOMETER_ACTIVATED = "igma";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_CARBS_UNITS = "scun";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_BG_LEVEL_UNITS = "sglu";

    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_PHONE_NUMBER = "sphn";

    /**
     * Every ID in this group starts with 'a'.
     */
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_REMINDERS = "armd";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_CAREGIVER_CONTACT_PERSON = "accp";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_HYPO_CONTACT_PERSON = "ahcp";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_PHONE_SET_NOTIFICATION_HOLDER = "apha";

    /**
     * Height and weight start with 'f', and year of birth starts with 'i'.
     */
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_HEIGHT = "fhgt";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_WEIGHT = "fwgt";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_YEAR_OF_BIRTH = "iyob";


    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_DIABETES_DIAGNOSED_DATE = "idis";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_CARBS_INSULIN_RATIO = "fcir";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_CORRECTIVE_FACTOR = "fcrf";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_TOTAL_DAILY_DOSE = "ftdd";

    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_GENERAL_TARGET_RANGE = "agtr";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_TARGET_RANGE_LOWER = "ftrl";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_TARGET_RANGE_UPPER = "ftru";

    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_PRE_MEAL_TARGET_RANGE = "aprr";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_FASTING_MEAL_TARGET_RANGE = "aftr";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_BED_TIME_TARGET_RANGE = "abtr";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_POST_MEAL_TARGET_RANGE = "apor";

    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_PERSONAL_LOW_BLOOD_GLUCOSE_LEVEL_ALERT = "flga";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_PERSONAL_UPPER_BLOOD_GLUCOSE_LEVEL_ALERT = "fuga";

    /**
     * From here on, some names drop the PROPERTY_ID part, but their values keep the same
     * four-character form.
     */
    public static final String STATIC_DATA_CHANGE_DIABETES_PROFILE_REMINDER = "idpr";

    public static final String STATIC_DATA_CHANGE_INSIGHTS_REMINDER_STATE = "iprr";
    public static final String STATIC_DATA_CHANGE_LORVIVEL_STATUS = "ines";
    /**
     * The numbered variants 1 to 4 sit beside the unnumbered fcrf and fci ... IDs above; all eight
     * numbered values are distinct strings.
     */
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_CORRECTIVE_FACTOR_1 = "fcr1";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_CORRECTIVE_FACTOR_2 = "fcr2";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_CORRECTIVE_FACTOR_3 = "fcr3";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_CORRECTIVE_FACTOR_4 = "fcr4";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_CARBS_INSULIN_RATIO_1 = "fci1";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_CARBS_INSULIN_RATIO_2 = "fci2";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_CARBS_INSULIN_RATIO_3 = "fci3";
    public static final String STATIC_DATA_CHANGE_PROPERTY_ID_CARBS_INSULIN_RATIO_4 = "fci4";
    public static final String STATIC_DATA_CHANGE_HBA1C = "aa1c";
    public static final String STATIC_DATA_CHANGE_DURATION_OF_INSULIN_ACTION = "idia";
    public static final String STATIC_DATA_CHANGE_WEIGHT_GOAL = "fwtg";
}
