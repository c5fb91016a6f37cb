package com.cynevia.darioandroid.resource;

/**
 * Holds the string keys used by the resource layer. Each field is a static final String set from a
 * literal, so it is a compile-time constant: Java copies the value into every class that uses it.
 * After changing a value, recompile those classes too, or they keep the old string. Unless a
 * comment below says otherwise, a field's value is its own name, character for character.
 */
public class ResourceKey {
    public static final String properties_list = "properties_list";
    /**
     * Two-letter lowercase language codes, the same form that java.util.Locale.getLanguage()
     * returns. They are compared as plain strings, so case matters.
     */
    public static final String de = "de";
    public static final String en = "en";
    public static final String es = "es";
    public static final String fr = "fr";
    public static final String it = "it";
    public static final String nl = "nl";
    public static final String no = "no";
    public static final String localization = "localization";
    public static final String SystemHelpDocument = "SystemHelpDocument";
    public static final String UserHelpDocument = "UserHelpDocument";
    public static final String orderList = "orderList";
    /**
     * Uppercase, unlike the language codes above. This is the form java.util.Locale.getCountry()
     * returns for a region.
     */
    public static final String US = "US";
    public static final String defaultGlucoseMeasurementNoteList = "defaultGlucoseMeasurementNoteList";
    public static final String defaultMedicineNoteList = "defaultMedicineNoteList";
    public static final String defaultQuickCarbsNoteList = "defaultQuickCarbsNoteList";
    public static final String defaultActivityNoteList = "defaultActivityNoteList";
    public static final String defaultFoodNoteList = "defaultFoodNoteList";
    public static final String settingsToSyncWithParseList = "settingsToSyncWithParseList";
    public static final String tags = "tags";
    public static final String title = "title";
    public static final String dateFormat = "dateFormat";
    /**
     * Java identifiers cannot contain ':', so each name in this group uses '_' where the value has
     * "tags:". The field name cannot be turned into the key by simple substitution. Each value
     * keeps the colon after "tags" and underscores inside the rest.
     */
    public static final String tags_dashboard_last_login = "tags:dashboard_last_login";
    public static final String tags_dashboard_date_period = "tags:dashboard_date_period";
    public static final String tags_logbook_date = "tags:logbook_date";
    public static final String tags_chart_date = "tags:chart_date";
    public static final String tags_timeline_date = "tags:timeline_date";
    public static final String tags_personal_profiles_dob = "tags:personal_profiles_dob";
    public static final String tags_pdf_mark = "tags:pdf_mark";
    public static final String tags_diabetes_profiles_idis = "tags:diabetes_profiles_idis";
    public static final String tags_edit_diabetes_js_format = "tags:edit_diabetes_js_format";
    public static final String transactionTags = "transactionTags";
    public static final String values = "values";
    public static final String cup = "cup";
    public static final String tbsp = "tbsp";
    public static final String personalPasswordNotSet = "personalPasswordNotSet";
    public static final String personalEmailNotSet = "personalEmailNotSet";
    public static final String personalNewEmailNotSet = "personalNewEmailNotSet";
    public static final String personalEmailInvalid = "personalEmailInvalid";
    /**
     * The value repeats the field name exactly as spelled. Renaming the field is harmless, but
     * changing the string changes the key.
     */
    public static final String personalEmailAllreadyUsed = "personalEmailAllreadyUsed";
    public static final String personalAccessError = "personalAccessError";
    public static final String personalUserNotFound = "personalUserNotFound";
    public static final String unknown_error_code = "unknown_error_code";
    public static final String languageList = "languageList";
    public static final String regionList = "regionList";
    public static final String type = "type";
    /**
     * The value uses a hyphen, which an identifier cannot hold. The name uses '_' instead, so the
     * two differ here.
     */
    public static final String pre_diabetes = "pre-diabetes";
    public static final String type1 = "type1";
    public static final String type2 = "type2";
    public static final String gestational = "gestational";

    public static final String other = "other";


    public static final String icon = "icon";
    public static final String image = "image";
    public static final String range_general = "range_general";
    public static final String range_pre_meal = "range_pre_meal";
    public static final String range_post_meal = "range_post_meal";
    public static final String range_bedtime = "range_bedtime";
    public static final String humulin = "humulin";
    public static final String humulin_regular = "humulin_regular";
    public static final String humulin_NPH = "humulin_NPH";
    public static final String humulin_R = "humulin_R";
    public static final String humulin_N = "humulin_N";
    /**
     * The value contains '/', written as '_' in the name. Compare novolin_30_70 below, whose value
     * keeps underscores. Two names of the same shape can map to values with different separators.
     */
    public static final String humulin_30_70 = "humulin_30/70";
    public static final String humulin_i = "humulin_i";
    public static final String humulin_m3 = "humulin_m3";
    public static final String humulin_s = "humulin_s";

    /**
     * The value starts with "nph-" with a hyphen, while the name has "nph_". The rest of the value
     * keeps its underscores.
     */
    public static final String nph_humulin_n = "nph-humulin_n";
    public static final String novolin = "novolin";
    public static final String regular = "regular";
    public static final String novolin_NPH = "novolin_NPH";
    /**
     * Unlike humulin_30_70, the value here uses '_' throughout, so it equals the name.
     * novolin_40_60 and novolin_50_50 follow the same pattern.
     */
    public static final String novolin_30_70 = "novolin_30_70";
    public static final String novolin_40_60 = "novolin_40_60";
    public static final String novolin_50_50 = "novolin_50_50";
    public static final String humalog = "humalog";
    public static final String humalog_basal = "humalog_basal";
    public static final String humalog_npl = "humalog_npl";
    public static final String humalog_mix_25 = "humalog_mix_25";
    public static final String humalog_mix_50 = "humalog_mix_50";

    public static final String novorapid = "novorapid";
    public static final String actrapid = "actrapid";

    public static final String novomix_30 = "novomix_30";
    public static final String novomix_50 = "novomix_50";
    public static final String novomix_70 = "novomix_70";

    public static final String apidra = "apidra";

    public static final String lantus = "lantus";
    public static final String levemir = "levemir";
    public static final String insuman_basal = "insuman_basal";
    public static final String insuman_comb = "insuman_comb";
    public static final String mixtard_30 = "mixtard_30";
    /**
     * Like humulin_30_70, the value uses '/' where the name has '_'. mixtard_50_50 does the same.
     * mixtard_30 on the line above has no second number at all.
     */
    public static final String mixtard_30_70 = "mixtard_30/70";
    public static final String mixtard_50_50 = "mixtard_50/50";
    public static final String protaphane = "protaphane";
    /**
     * The value repeats the name's spelling exactly, including "meutral" here and "lante" on the
     * next line. Any edit to these letters changes the key.
     */
    public static final String hypurin_bovine_meutral = "hypurin_bovine_meutral";
    public static final String hypurin_bovine_lante = "hypurin_bovine_lante";
    public static final String hypurin_bovine_isophane = "hypurin_bovine_isophane";
    public static final String hypurin_bovine_pzi = "hypurin_bovine_pzi";
    public static final String hypurin_porcine_neutral = "hypurin_porcine_neutral";
    public static final String hypurin_porcine_isophane = "hypurin_porcine_isophane";
    public static final String hypurin_porcine_30 = "hypurin_porcine_30";
    public static final String hypurin_neutral = "hypurin_neutral";
    public static final String hypurin_isophane = "hypurin_isophane";
    /**
     * hypurin_30_70 keeps underscores in its value, unlike the slash used by humulin_30_70 and
     * mixtard_30_70.
     */
    public static final String hypurin_30_70 = "hypurin_30_70";
    public static final String penmix_30 = "penmix_30";
    public static final String insulatard = "insulatard";

    public static final String diabeteDatabaseValues = "diabeteDatabaseValues";
    public static final String diabeteDisplayValues = "diabeteDisplayValues";
    public static final String metric = "metric";
    public static final String imperial = "imperial";
    public static final String general = "general";
    public static final String common_on = "common_on";
    public static final String common_off = "common_off";
    public static final String common_year = "common_year";
    public static final String common_years = "common_years";
    public static final String common_week = "common_week";
    public static final String common_weeks = "common_weeks";
    public static final String common_day = "common_day";
    public static final String common_days = "common_days";
    public static final String common_single_days = "common_single_days";
    public static final String common_hour = "common_hour";
    public static final String common_hours = "common_hours";
    public static final String common_min = "common_min";
    public static final String common_minutes = "common_minutes";
    public static final String common_sec = "common_sec";
    public static final String common_ago = "common_ago";
    public static final String common_cancel = "common_cancel";
    public static final String common_of = "common_of";
    public static final String common_n_a = "common_n_a";
    public static final String common_all = "common_all";
    public static final String common_dario = "common_dario";
    public static final String common_mydario = "common_mydario";
    public static final String common_confirm = "common_confirm";
    public static final String common_update = "common_update";
    public static final String common_facebook = "common_facebook";
    public static final String common_comment = "common_comment";
    public static final String common_comments = "common_comments";
    public static final String common_read_more = "common_read_more";
    public static final String common_format = "common_format";
    public static final String common_csv = "common_csv";
    public static final String common_pdf = "common_pdf";
    public static final String common_localize = "common_localize";
    public static final String common_include = "common_include";
    public static final String common_unsubscribe = "common_unsubscribe";
    public static final String common_privacy = "common_privacy";
    /**
     * Each period key has a "_short" twin directly below it. Adding a period means adding both
     * strings as a pair.
     */
    public static final String common_period_1day = "common_period_1day";
    public static final String common_period_1day_short = "common_period_1day_short";
    public static final String common_period_1week = "common_period_1week";
    public static final String common_period_1week_short = "common_period_1week_short";
    public static final String common_period_1month = "common_period_1month";
    public static final String common_period_1month_short = "common_period_1month_short";
    public static final String common_period_3months = "common_period_3months";
    public static final String common_period_3months_short = "common_period_3months_short";
    public static final String contactUsInfoEmailLabel = "contactUsInfoEmailLabel";
    public static final String contactUsInfoMail = "contactUsInfoMail";
    public static final String contactUsMails = "contactUsMails";
    public static final String contactUsPhones = "contactUsPhones";
    public static final String contactUsSupportEmailLabel = "contactUsSupportEmailLabel";
    public static final String contactUsURLs = "contactUsURLs";
    public static final String property_abtr = "property_abtr";
    public static final String property_aftr = "property_aftr";
    public static final String property_agol = "property_agol";
    public static final String property_agtr = "property_agtr";
    public static final String property_ahcp = "property_ahcp";
    public static final String property_apha = "property_apha";
    public static final String property_apor = "property_apor";
    public static final String property_aprr = "property_aprr";
    public static final String property_armd = "property_armd";
    public static final String property_aumd = "property_aumd";
    public static final String property_flga = "property_flga";
    public static final String property_ftlv = "property_ftlv";
    public static final String property_ftrl = "property_ftrl";
    public static final String property_ftru = "property_ftru";
    public static final String property_fuga = "property_fuga";
    public static final String property_iacp = "property_iacp";
    public static final String property_ibvt = "property_ibvt";
    public static final String property_idia = "property_idia";
    public static final String property_ifma = "property_ifma";
    public static final String property_iica = "property_iica";
    public static final String property_imis = "property_imis";
    public static final String property_iprr = "property_iprr";
    public static final String property_itec = "property_itec";
    public static final String property_sblm = "property_sblm";
    public static final String property_sbsm = "property_sbsm";
    public static final String property_scun = "property_scun";
    public static final String property_sdbt = "property_sdbt";
    public static final String property_sglu = "property_sglu";
    public static final String property_sgnd = "property_sgnd";
    public static final String property_sitr = "property_sitr";
    public static final String property_ssvy = "property_ssvy";
    public static final String property_sunt = "property_sunt";

    public static final String general_traveling = "general:";
    public static final String general_office = "general:";
    public static final String general_vacation = "general:";
    public static final String general_celebration = "general:";
    public static final String general_working_out = "general:";

    public static final String meal = "meal";
    public static final String meal_fasting = "meal:";
    public static final String meal_breakfast = "meal:";
    public static final String meal_lunch = "meal:";
    public static final String meal_dinner = "meal:";
    public static final String meal_snack = "meal:";
    public static final String meal_missing_meal = "meal:";
    public static final String meal_alcohol = "meal:";
    public static final String meal_eating_outside = "meal:";

    public static final String mood = "mood";
    public static final String mood_angry = "mood:";
    public static final String mood_excited = "mood:";
    public static final String mood_happy = "mood:";
    public static final String mood_relaxed = "mood:";
    public static final String mood_sad = "mood:";
    public static final String mood_sick = "mood:";
    public static final String mood_stressed = "mood:";
    public static final String mood_tired = "mood:";
    public static final String male = "male";
    public static final String female = "female";
    public static final String maxInsulinLimit = "maxInsulinLimit";
    public static final String weight = "weight";
    public static final String volume = "volume";

    public static final String running = "running";
    public static final String cooking = "cooking";
    public static final String dancing = "dancing";
    public static final String step = "step";
    public static final String basketball = "basketball";
    public static final String walking = "walking";
    public static final String bicycling = "bicycling";
    public static final String hiking = "hiking";
    public static final String jogging = "jogging";
    public static final String football = "football";
    public static final String boxing = "boxing";
    public static final String volleyball = "volleyball";
    public static final String badminton = "badminton";
    public static final String bowling = "bowling";
    public static final String golf = "golf";
    public static final String stairClimbing = "stairClimbing";
    public static final String swimmingLaps = "swimmingLaps";
    public static final String tennis = "tennis";
    public static final String swimmingBackstroke = "swimmingBackstroke";
    public static final String iceSkating = "iceSkating";
    public static final String skiing = "skiing";
    public static final String billiards = "billiards";
    public static final String swimmingButterfly = "swimmingButterfly";
    public static final String cardPlaying = "cardPlaying";
    public static final String cheerleading = "cheerleading";
    public static final String dishWashing = "dishWashing";
    public static final String fishingAndHunting = "fishingAndHunting";
    public static final String cleaning = "cleaning";
    public static final String squash = "squash";
    public static final String sleeping = "sleeping";
    public static final String ball = "ball";
    public static final String serving = "serving";
    public static final String servingList = "servingList";
    public static final String range = "range";
    public static final String piece = "piece";
    public static final String small = "small";
    public static final String medium = "medium";
    public static final String large = "large";
    public static final String pen = "pen";
    public static final String pump = "pump";
    public static final String mgdl = "mgdl";
    public static final String mmoll = "mmoll";
    public static final String bottle = "bottle";
    /**
     * Numbered from 0. The big and small series run in step, 0 to 3 in each, so a new pair takes
     * index 4 in both.
     */
    public static final String WNBigItem0 = "WNBigItem0";
    public static final String WNBigItem1 = "WNBigItem1";
    public static final String WNBigItem2 = "WNBigItem2";
    public static final String WNBigItem3 = "WNBigItem3";
    public static final String WNSmallItem0 = "WNSmallItem0";
    public static final String WNSmallItem1 = "WNSmallItem1";
    public static final String WNSmallItem2 = "WNSmallItem2";
    public static final String WNSmallItem3 = "WNSmallItem3";
    public static final String WNSkipButton = "WNSkipButton";
    /**
     * TCSmallTextItem keys run 0 to 6, with one big text item at 0. The small items are numbered
     * independently of the big one.
     */
    public static final String TCBigTextItem0 = "TCBigTextItem0";
    public static final String TCSmallTextItem0 = "TCSmallTextItem0";
    public static final String TCSmallTextItem1 = "TCSmallTextItem1";
    public static final String TCSmallTextItem2 = "TCSmallTextItem2";
    public static final String TCSmallTextItem3 = "TCSmallTextItem3";
    public static final String TCSmallTextItem4 = "TCSmallTextItem4";
    public static final String TCSmallTextItem5 = "TCSmallTextItem5";
    public static final String TCSmallTextItem6 = "TCSmallTextItem6";
    public static final String TCCloseButton = "TCCloseButton";
    public static final String TCTestStripLabel = "TCTestStripLabel";
    public static final String TCTapHereButton = "TCTapHereButton";
    public static final String TCSkipButton = "TCSkipButton";
    public static final String TCTapToContinue = "TCTapToContinue";
    public static final String WaitProgressDialogMessage = "WaitProgressDialogMessage";
    public static final String ShareSecondLabel = "ShareSecondLabel";
    public static final String ShareSecondsLabel = "ShareSecondsLabel";
    public static final String ShareMinuteLabel = "ShareMinuteLabel";
    public static final String ShareMinutesLabel = "ShareMinutesLabel";
    public static final String SharePersonLabel = "SharePersonLabel";
    public static final String SharePeopleLabel = "SharePeopleLabel";
    public static final String ShareNewTweet = "ShareNewTweet";
    public static final String ShareSendingButtonTitle = "ShareSendingButtonTitle";
    public static final String SharePleaseSpecifySubjectTitle = "SharePleaseSpecifySubjectTitle";
    public static final String ShareSendButtonTitle = "ShareSendButtonTitle";
    public static final String ShareOkButtonTitle = "ShareOkButtonTitle";
    public static final String ShareWarningTitle = "ShareWarningTitle";
    public static final String ShareSuccessfullySharedToFacebook = "ShareSuccessfullySharedToFacebook";
    public static final String SurveyLinkURL = "SurveyLinkURL";
    public static final String SyncProgressViewTitle = "SyncProgressViewTitle";
    public static final String SyncProgressViewSyncLaterButtonTitle = "SyncProgressViewSyncLaterButtonTitle";
    public static final String TMLocalizationModeLabel = "TMLocalizationModeLabel";
    public static final String TMStatusDefaultLabel = "TMStatusDefaultLabel";
    public static final String TMMailSavedStatusLabel = "TMMailSavedStatusLabel";
    public static final String TMMailCancelledStatusLabel = "TMMailCancelledStatusLabel";
    public static final String TMSendLogsButtonTitle = "TMSendLogsButtonTitle";
    public static final String TMMailSubject = "TMMailSubject";
    public static final String TMConfigureMailButtonTitle = "TMConfigureMailButtonTitle";
    public static final String TAFViewTitle = "TAFViewTitle";
    public static final String TAFMessageTitleLabel = "TAFMessageTitleLabel";
    public static final String TAFToButtonTitleLabel = "TAFToButtonTitleLabel";
    public static final String TAFMessageAndroidTitleLabel = "TAFMessageAndroidTitleLabel";
    public static final String TAFSubjectTitleLabel = "TAFSubjectTitleLabel";
    public static final String TAFSubjectButtonTitleLabel = "TAFSubjectButtonTitleLabel";
    public static final String TAFAlertViewNotConnectedTitle = "TAFAlertViewNotConnectedTitle";
    public static final String TAFAlertViewNotConnectedMessage = "TAFAlertViewNotConnectedMessage";
    public static final String TAFAlertViewNotConnectedButton = "TAFAlertViewNotConnectedButton";
    public static final String TAFProgressMessage = "TAFProgressMessage";
    public static final String VFcmTypeTitleLabel = "VFcmTypeTitleLabel";
    public static final String VFexcTypeTitleLabel = "VFexcTypeTitleLabel";
    /**
     * The value has "fl-oz" with a hyphen, where the name has "fl_oz". This is the only key in the
     * VF group whose name and value differ.
     */
    public static final String VFfl_ozTypeTitleLabel = "VFfl-ozTypeTitleLabel";
    public static final String VFftTypeTitleLabel = "VFftTypeTitleLabel";
    public static final String VFgrainTypeTitleLabel = "VFgrainTypeTitleLabel";
    public static final String VFgrTypeTitleLabel = "VFgrTypeTitleLabel";
    public static final String VFinchTypeTitleLabel = "VFinchTypeTitleLabel";
    public static final String VFkgTypeTitleLabel = "VFkgTypeTitleLabel";
    public static final String VFlbTypeTitleLabel = "VFlbTypeTitleLabel";
    public static final String VFozTypeTitleLabel = "VFozTypeTitleLabel";
    public static final String VFmgTypeTitleLabel = "VFmgTypeTitleLabel";
    public static final String VFmgdLTypeTitleLabel = "VFmgdLTypeTitleLabel";
    public static final String VFmlTypeTitleLabel = "VFmlTypeTitleLabel";
    public static final String VFmmolLTypeTitleLabel = "VFmmolLTypeTitleLabel";
    public static final String VFpercentTypeTitleLabel = "VFpercentTypeTitleLabel";
    public static final String VFUnitsTypeTitleLabel = "VFUnitsTypeTitleLabel";
    public static final String WalkthroughDashboardTitle = "WalkthroughDashboardTitle";
    public static final String WalkthroughDashboardDescription = "WalkthroughDashboardDescription";
    public static final String WalkthroughLogbookTitle = "WalkthroughLogbookTitle";
    public static final String WalkthroughLogbookDescription = "WalkthroughLogbookDescription";
    public static final String WalkthroughCarbsTitle = "WalkthroughCarbsTitle";
    public static final String WalkthroughCarbsDescription = "WalkthroughCarbsDescription";
    public static final String WalkthroughQDETitle = "WalkthroughQDETitle";
    public static final String WalkthroughQDEDescription = "WalkthroughQDEDescription";
    public static final String WalkthroughGotIt = "WalkthroughGotIt";
    public static final String WalkthroughButtonText = "WalkthroughButtonText";
    public static final String WalkthroughWatchAgainText = "WalkthroughWatchAgainText";
    public static final String WalkthroughClose = "WalkthroughClose";
    public static final String WarningAlertTitle = "WarningAlertTitle";
    public static final String WalkthroughMainTitle = "WalkthroughMainTitle";
    public static final String WalkthroughMainDescription = "WalkthroughMainDescription";
    public static final String WalkthroughGetStarted = "WalkthroughGetStarted";
    public static final String WalkthroughSetYourDiabitesProfile = "WalkthroughSetYourDiabitesProfile";
    public static final String TTMainScreenShareUsageReminder = "TTMainScreenShareUsageReminder";
    public static final String TTStatisticUsageReminder = "TTStatisticUsageReminder";
    public static final String TTAhcpUsageReminder = "TTAhcpUsageReminder";
    public static final String TTAhcpUsageReminderTitle = "TTAhcpUsageReminderTitle";
    public static final String TTAhcpUsageReminderButton = "TTAhcpUsageReminderButton";
    public static final String TTMembershipUsageReminder = "TTMembershipUsageReminder";
    public static final String TTCircleUsageReminder = "TTCircleUsageReminder";
    public static final String TTChatUsageReminder = "TTChatUsageReminder";
    public static final String SignUpCreateAccountLabel = "SignUpCreateAccountLabel";
    /**
     * "Placehorder" is part of the string in all five SignUp fields that use it. The value equals
     * the name as spelled, so changing the letters changes the key.
     */
    public static final String SignUpMailPlacehorder = "SignUpMailPlacehorder";
    public static final String SignUpFirstNamePlacehorder = "SignUpFirstNamePlacehorder";
    public static final String SignUpLastNamePlacehorder = "SignUpLastNamePlacehorder";
    public static final String SignUpPasswordPlacehorder = "SignUpPasswordPlacehorder";
    public static final String SignUpConfirmPasswordPlacehorder = "SignUpConfirmPasswordPlacehorder";
    public static final String SignUpIAgree = "SignUpIAgree";
    public static final String SignUpEmailRegisteredLabel = "SignUpEmailRegisteredLabel";
    public static final String SignUpPhoneRegisteredLabel = "SignUpPhoneRegisteredLabel";
    public static final String SignUpOrLabel = "SignUpOrLabel";
    public static final String SignUpTermsAndConditions = "SignUpTermsAndConditions";
    public static final String SignUpTermsOfUse = "SignUpTermsOfUse";
    public static final String SignUpAvailablePhoneRegions = "SignUpAvailablePhoneRegions";
}
