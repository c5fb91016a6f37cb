/*
 * Declares only public static final String fields, and each one holds a fixed key string that
 * other code passes on to look up localized text or a configuration entry. For the great majority
 * of fields the value repeats the field name character for character. Some values differ from
 * their names, mostly because they contain a slash, hyphen, colon, period, space or exclamation
 * mark, none of which a Java identifier may hold. DarioMenuItemTitleContactUs differs in another
 * way: its value carries an extra word. The class holds no methods and no mutable state, so there
 * is no call order to respect. Every field is a compile-time constant, so the compiler copies its
 * value into each class that reads it, and a changed value reaches those classes only after they
 * are recompiled.
 */
package com.cynevia.darioandroid.resource;

/**
 * No constructor is declared, so Java supplies a public no-argument one. Every member is static,
 * so an instance would carry nothing, and callers read the fields through the class name, for
 * example ResourceKey.CheckOK.
 */
public class ResourceKey {
    //ACCOUNT SETTINGS RELATED KEYS
    public static final String AccountSettingsRegionPopUpTitle = "AccountSettingsRegionPopUpTitle";
    /**
     * The value repeats the field name exactly, including letter case. String.equals and
     * String.hashCode are case-sensitive, so a key typed as accountSettingsLanguagePopUpTitle
     * would not match this one.
     */
    public static final String AccountSettingsLanguagePopUpTitle = "AccountSettingsLanguagePopUpTitle";
    /**
     * The name reads like a list, but the field holds one String, as its neighbours do. The shape
     * of the entry this key resolves to is decided by whatever code resolves it, not by this
     * declaration.
     */
    public static final String AccountSettingsAvailableRegions = "AccountSettingsAvailableRegions";

    //ACCOUNT
    public static final String CEVErrorMessagePasswordNotCorrect = "CEVErrorMessagePasswordNotCorrect";
    /**
     * The CEV and CPV blocks share several suffixes, for example CEVErrorMessageTitle and
     * CPVErrorMessageTitle, or CEVCurrentPasswordPlaceholder and CPVCurrentPasswordPlaceholder.
     * The prefix is part of each value, so each pair names two independent keys, and changing the
     * text behind one leaves the other unchanged.
     */
    public static final String CEVErrorMessagePasswordNotValid = "CEVErrorMessagePasswordNotValid";
    public static final String CEVErrorMessageTitle = "CEVErrorMessageTitle";
    public static final String CEVErrorMessageEmailAlreadyInUse = "CEVErrorMessageEmailAlreadyInUse";
    /**
     * The invalid-email key and the already-in-use key above are separate values. A caller
     * therefore decides which of the two messages applies; this class only supplies both names.
     */
    public static final String CEVErrorMessageEmailNotValid = "CEVErrorMessageEmailNotValid";
    public static final String CEVNewEmailTitle = "CEVNewEmailTitle";
    public static final String CEVNewEmailPlaceholder = "CEVNewEmailPlaceholder";
    public static final String CEVCurrentPasswordTitle = "CEVCurrentPasswordTitle";
    public static final String CEVCurrentEmailTitle = "CEVCurrentEmailTitle";
    public static final String CEVChangeEmailTitle = "CEVChangeEmailTitle";
    public static final String CEVErrorMessageForUnknownError = "CEVErrorMessageForUnknownError";
    /**
     * The value keeps the CEV prefix, so this key is separate from DarioTabControllerButtonCancel
     * and from CPVDarioTabControllerCancelButtonTitle. The three cancel captions can carry
     * different text per screen.
     */
    public static final String CEVDarioTabControllerCancelButtonTitle = "CEVDarioTabControllerCancelButtonTitle";
    public static final String CEVCurrentPasswordPlaceholder = "CEVCurrentPasswordPlaceholder";
    public static final String CEVChangeEmailButtonTitle = "CEVChangeEmailButtonTitle";
    public static final String CEVSuccessAlertDialogTitle = "CEVSuccessAlertDialogTitle";
    public static final String CEVSuccessAlertDialogMessage = "CEVSuccessAlertDialogMessage";
    /**
     * Couldnt is spelled without an apostrophe in both name and value. A lookup string written
     * with an apostrophe would be a different key and would not find this entry.
     */
    public static final String CEVErrorCouldntMoveDatabaseMessage = "CEVErrorCouldntMoveDatabaseMessage";
    /**
     * Counting from CEVErrorMessagePasswordNotCorrect, the CEV block holds eighteen keys, and each
     * value equals its field name. A key added in the same style only needs its field name copied
     * into the literal.
     */
    public static final String CEVErrorWindowsCloseButtonTitle = "CEVErrorWindowsCloseButtonTitle";


    /**
     * The CPV block follows the CEV layout: eighteen keys from here to CPVPasswordChangedMessage,
     * each value identical to its name. Note that CurrentPasswordNotValid and PasswordNotValid are
     * two separate error keys in this block.
     */
    public static final String CPVErrorMessageCurrentPasswordNotValid = "CPVErrorMessageCurrentPasswordNotValid";
    public static final String CPVErrorMessagePasswordNotValid = "CPVErrorMessagePasswordNotValid";
    public static final String CPVNewPasswordPlaceholder = "CPVNewPasswordPlaceholder";
    public static final String CPVCurrentPasswordPlaceholder = "CPVCurrentPasswordPlaceholder";
    public static final String CPVConfirmNewPasswordPlaceholder = "CPVConfirmNewPasswordPlaceholder";
    public static final String CPVNewPasswordTitle = "CPVNewPasswordTitle";
    public static final String CPVCurrentPasswordTitle = "CPVCurrentPasswordTitle";
    public static final String CPVConfirmNewPasswordTitle = "CPVConfirmNewPasswordTitle";
    public static final String CPVDarioTabControllerCancelButtonTitle = "CPVDarioTabControllerCancelButtonTitle";
    public static final String CPVChangePasswordButtonTitle = "CPVChangePasswordButtonTitle";
    /**
     * DontMatch has no apostrophe in either name or value. Callers that use the constant get
     * exactly this spelling; a hand-typed literal has to reproduce it letter for letter.
     */
    public static final String CPVErrorMessagePasswordDontMatch = "CPVErrorMessagePasswordDontMatch";
    public static final String CPVChangePasswordTitle = "CPVChangePasswordTitle";
    public static final String CPVErrorMessageTitle = "CPVErrorMessageTitle";
    /**
     * One of several no-connection keys, alongside ASNoInternetConnectionError,
     * CCNoInternetConnectionMessage and MVNoInternetConnectionErrorMessage. Each has its own
     * value, so the text behind one can change without touching the others.
     */
    public static final String CPVErrorMessageNoInternetConnection = "CPVErrorMessageNoInternetConnection";
    public static final String CPVErrorWindowsCloseButtonTitle = "CPVErrorWindowsCloseButtonTitle";
    /**
     * The go-to-login button and the password-changed title and message end the CPV set. The
     * button caption, the heading and the body are three separately keyed strings.
     */
    public static final String CPVGoToLoginButtonTitle = "CPVGoToLoginButtonTitle";
    public static final String CPVPasswordChangedTitle = "CPVPasswordChangedTitle";
    public static final String CPVPasswordChangedMessage = "CPVPasswordChangedMessage";

    //ACCOUNT SETTINGS
    //User Settings
    public static final String ASNoInternetConnectionError = "ASNoInternetConnectionError";
    /**
     * The AS prefix is shared by the general settings errors here and the four ASLocalization keys
     * below. The prefix is a naming convention only: each value is one flat string with no
     * separator that code could split on.
     */
    public static final String ASNoInternetConnectionErrorMessage = "ASNoInternetConnectionErrorMessage";
    public static final String ASUnknownError = "ASUnknownError";

    //USERS SETTINGS LOCALIZATION RELATED
    public static final String ASLocalizationInvalidLocalizationJSONReceived = "ASLocalizationInvalidLocalizationJSONReceived";
    /**
     * Only the key strings live here. This class opens no files and parses no JSON, whatever these
     * names mention; that work, if any, sits with the code that shows these messages.
     */
    public static final String ASLocalizationCouldNotCreateBackup = "ASLocalizationCouldNotCreateBackup";
    public static final String ASLocalizationCouldNotSaveResourceFile = "ASLocalizationCouldNotSaveResourceFile";
    public static final String ASLocalizationCouldNotSaveLocalizationJSON = "ASLocalizationCouldNotSaveLocalizationJSON";

    //UPDATE LOCALIZATION VIEW RELATED
    public static final String ADLocalizationUpdateTitle = "ADLocalizationUpdateTitle";
    /**
     * The AD prefix is part of the value, so these keys are separate from the LocalizationUpdate
     * keys declared later in the class. A screen that reads one set does not receive text stored
     * under the other.
     */
    public static final String ADLocalizationUpdateMessage = "ADLocalizationUpdateMessage";
    public static final String ADLocalizationUpdateOKButtonTitle = "ADLocalizationUpdateOKButtonTitle";
    public static final String ADLocalizationUpdateLaterButtonTitle = "ADLocalizationUpdateLaterButtonTitle";
    /**
     * Terms and UserGuide complete a group of six ADLocalizationUpdate keys, running from Title to
     * UserGuide, and each value equals its name.
     */
    public static final String ADLocalizationUpdateTerms = "ADLocalizationUpdateTerms";
    public static final String ADLocalizationUpdateUserGuide = "ADLocalizationUpdateUserGuide";

    //ALL DEVICES COMMON KEYS
    public static final String CheckError = "CheckError";
    /**
     * CheckOK uses uppercase OK, while AlertButtonOkTitle below uses Ok. Matching compares exact
     * characters, so the two spellings are not interchangeable in a caller.
     */
    public static final String CheckOK = "CheckOK";

    //APP DELEGATE
    public static final String ADRegionChangedTitle = "ADRegionChangedTitle";
    /**
     * The region-changed keys come as a set of four, Title, Message, OKButtonTitle and
     * CancelButtonTitle. The language-changed keys below repeat the same four suffixes, so the two
     * dialogs have parallel keys that differ only in Region versus Language.
     */
    public static final String ADRegionChangedMessage = "ADRegionChangedMessage";
    public static final String ADRegionChangedOKButtonTitle = "ADRegionChangedOKButtonTitle";
    public static final String ADRegionChangedCancelButtonTitle = "ADRegionChangedCancelButtonTitle";

    /**
     * Same four-suffix layout as the region keys above. For example,
     * ADLanguageChangedCancelButtonTitle is ADRegionChangedCancelButtonTitle with Region replaced
     * by Language.
     */
    public static final String ADLanguageChangedTitle = "ADLanguageChangedTitle";
    public static final String ADLanguageChangedMessage = "ADLanguageChangedMessage";
    public static final String ADLanguageChangedOKButtonTitle = "ADLanguageChangedOKButtonTitle";
    public static final String ADLanguageChangedCancelButtonTitle = "ADLanguageChangedCancelButtonTitle";

    /**
     * Adds a fifth region-changed key with no button partners. Like the other four, its value
     * equals its name, so it sits beside them in any alphabetical listing of values.
     */
    public static final String ADRegionChangedLockedMessage = "ADRegionChangedLockedMessage";
    public static final String ADAllowContactsMessage = "ADAllowContactsMessage";
    /**
     * The ADE prefix is kept as written. ADEUnfilledSettingsAlertViewTitle is a different key from
     * ICUnfilledSettingsAlertViewTitle further down, even though both end in
     * UnfilledSettingsAlertViewTitle.
     */
    public static final String ADEUnfilledSettingsAlertViewTitle = "ADEUnfilledSettingsAlertViewTitle";
    public static final String ADEUnfilledSettingsAlertViewMessage = "ADEUnfilledSettingsAlertViewMessage";
    /**
     * A single message key with no title or button partner in this block. The caller pairs it with
     * whatever title it chooses.
     */
    public static final String ADUnsupportedDeviceMessage = "ADUnsupportedDeviceMessage";

    /**
     * These three keys use the spelled-out prefix AppDelegate instead of AD. Both prefixes appear
     * literally in the values, so a search for values starting with AD will not find these three.
     */
    public static final String AppDelegateNeedReEnterAlertViewTitle = "AppDelegateNeedReEnterAlertViewTitle";
    public static final String AppDelegateNeedReEnterAlertViewMessage = "AppDelegateNeedReEnterAlertViewMessage";
    public static final String AppDelegateNeedReEnterAlertViewButtonTitle = "AppDelegateNeedReEnterAlertViewButtonTitle";

    //ALERTS
    public static final String AlertTitleError = "AlertTitleError";
    /**
     * The alert titles and messages in this group carry no screen prefix, so several screens can
     * share them. A change to the text behind AlertTitleError reaches every caller of that one
     * key.
     */
    public static final String AlertTitleSuccess = "AlertTitleSuccess";
    public static final String AlertTitleFailed = "AlertTitleFailed";
    public static final String AlertMessageSendSuccessfully = "AlertMessageSendSuccessfully";
    public static final String AlertMessageInvalidDates = "AlertMessageInvalidDates";
    public static final String AlertMessageInvalidMessageOrSubject = "AlertMessageInvalidMessageOrSubject";
    /**
     * Each of these alert messages names a single validation failure. Which failure is reported,
     * and when, is decided by the caller; the strings here carry no rule.
     */
    public static final String AlertMessageDateCannotBeFuture = "AlertMessageDateCannotBeFuture";
    public static final String AlertMessageInvalidEmailAddress = "AlertMessageInvalidEmailAddress";
    public static final String AlertMessageInvalidNumberOfEmails = "AlertMessageInvalidNumberOfEmails";
    public static final String AlertMessageFailedToSend = "AlertMessageFailedToSend";
    /**
     * AlertButtonOkTitle and AlertButtonDismissTitle are the two generic button captions of this
     * group. Ok is mixed case here, unlike the OK used in CheckOK and the AD button keys.
     */
    public static final String AlertButtonOkTitle = "AlertButtonOkTitle";
    public static final String AlertButtonDismissTitle = "AlertButtonDismissTitle";

    //CARBS CELL OPTIONS
    public static final String CarbsConsumptionEventDeleteOptions = "CarbsConsumptionEventDeleteOptions";

    //CALORIES CELL OPTIONS
    public static final String CaloriesBurntEventDeleteOptions = "CaloriesBurntEventDeleteOptions";

    //AVENTLOG SYNC ERRORS/ALERTS
    public static final String AventLogSyncNoTokenError = "AventLogSyncNoTokenError";
    /**
     * The AventLog pair gives a missing-token case and a JSON-parse case separate keys. AventLog
     * is kept exactly as it stands in both names and values.
     */
    public static final String AventLogSyncJSONParseError = "AventLogSyncJSONParseError";

    //Diabetes Device Information View
    public static final String DIVCCancelButtonTitle = "DIVCCancelButtonTitle";
    /**
     * These two DIVC button keys share their prefix with the four DIVC keys under the Dario
     * Insulin Config heading. All six values begin with DIVC.
     */
    public static final String DIVCDeleteButtonTitle = "DIVCDeleteButtonTitle";

    //CHANNELS
    public static final String CCChannelsTitle = "CCChannelsTitle";
    /**
     * Counting CCChannelsTitle above, the CC group has five keys, from CCChannelsTitle to
     * CCNoChannelsMessage, each equal to its name. The connection-issue and no-internet keys are
     * distinct, so a caller can show different text for each case.
     */
    public static final String CCMessageTextFieldPlaceholder = "CCMessageTextFieldPlaceholder";
    public static final String CCConnectionIssueMessage = "CCConnectionIssueMessage";
    public static final String CCNoInternetConnectionMessage = "CCNoInternetConnectionMessage";
    public static final String CCNoChannelsMessage = "CCNoChannelsMessage";

    /**
     * This key sits below the CHANNELS heading, but its value carries no CC prefix. The headings
     * only group lines for readers and have no effect on any value.
     */
    public static final String ActivityIntensityValues = "ActivityIntensityValues";

    //ABOUT
    public static final String AVCBuild = "AVCBuild";
    /**
     * AVCBuild, AVCVersion and the three AVCGM keys name separate labels, so the text behind the
     * build label can change without touching the version label.
     */
    public static final String AVCVersion = "AVCVersion";
    public static final String AVCGMSerial = "AVCGMSerial";
    public static final String AVCGMModel = "AVCGMModel";
    public static final String AVCGMVersion = "AVCGMVersion";
    /**
     * Typed as a String key like every field here. Any visible-or-hidden meaning attached to it
     * belongs to the entry it resolves to, not to this constant.
     */
    public static final String AVCAboutCEMarkVisible = "AVCAboutCEMarkVisible";
    public static final String AVCAboutTitle = "AVCAboutTitle";
    /**
     * AboutInfoMessage lacks the AVC prefix its neighbours carry, so a search for AVC values would
     * skip it, even though it appears under the same heading.
     */
    public static final String AboutInfoMessage = "AboutInfoMessage";

    //MEDICATION
    public static final String DPBasalMedication = "DPBasalMedication";
    /**
     * The DP and DPC medication keys differ by a single extra C. DPBasalMedication and
     * DPCBasalMedication are distinct values and can map to different text.
     */
    public static final String DPBolusMedication = "DPBolusMedication";
    public static final String DPCBasalMedication = "DPCBasalMedication";
    public static final String DPCBolusMedication = "DPCBolusMedication";

    //TOUR VIEW
    public static final String ATVCTourTitle = "ATVCTourTitle";
    /**
     * These two slide-button keys mirror MTVCNextSlideButtonTitle and MTVCPreviousSlideButtonTitle
     * declared later. The prefixes differ, so the tour screens have independent captions.
     */
    public static final String ATVCNextSlideButtonTitle = "ATVCNextSlideButtonTitle";
    public static final String ATVCPreviousSlideButtonTitle = "ATVCPreviousSlideButtonTitle";

    //Display Preferences
    public static final String DPOffLabel = "DPOffLabel";
    /**
     * The DPCarbsUnits...Label keys here are separate from the DPCarbsUnits...CellLabel keys
     * further down, for example DPCarbsUnitsGramsLabel versus DPCarbsUnitsGramsCellLabel. Each can
     * carry its own text.
     */
    public static final String DPAutoSendHypoNotificationLabel = "DPAutoSendHypoNotificationLabel";
    public static final String DPCarbsUnitsGramsLabel = "DPCarbsUnitsGramsLabel";
    public static final String DPCarbsUnitsOzLabel = "DPCarbsUnitsOzLabel";
    /**
     * MealExchange appears here, while the cell-label counterpart uses Exchanges in
     * DPCarbsUnitsExchangesCellLabel. Appending CellLabel to one value does not produce the other.
     */
    public static final String DPCarbsUnitsMealExchangeLabel = "DPCarbsUnitsMealExchangeLabel";
    public static final String DPCarbsUnitsOfCarbsLabel = "DPCarbsUnitsOfCarbsLabel";

    //Display Preferences Edit
    public static final String DPCaregiverContact = "DPCaregiverContact";
    /**
     * These three keys sit under the first of two Display Preferences Edit headings. The second
     * heading, further down, introduces the DPC keys; both headings are comments only.
     */
    public static final String DPCaregiverInformation = "DPCaregiverInformation";
    public static final String DPHypoContact = "DPHypoContact";

    //Diabetes Profile
    public static final String DPInsulinTreatment = "DPInsulinTreatment";
    public static final String DPOralMedication = "DPOralMedication";
    public static final String DPGeneralTargetRange = "DPGeneralTargetRange";
    /**
     * The DPIC alert keys form a set of four: Title, Message, Approve and Cancel. The button
     * suffixes here are Approve and Cancel, not the OKButtonTitle and CancelButtonTitle used by
     * the AD dialogs.
     */
    public static final String DPICAlertTitle = "DPICAlertTitle";
    public static final String DPICAlertMessage = "DPICAlertMessage";
    public static final String DPICAlertApprove = "DPICAlertApprove";
    public static final String DPICAlertCancel = "DPICAlertCancel";

    //Display Preferences Table Cells
    public static final String DPBloodGlucoseThresholds = "DPBloodGlucoseThresholds";
    public static final String DPBloodGlucose = "DPBloodGlucose";
    /**
     * DPBedtimeTargetRange joins DPPreMealTargetRange, DPPostMealTargetRange, DPFastingTargetRange
     * and DPGeneralTargetRange as separate range labels. They are scattered across the class, but
     * all share the TargetRange ending.
     */
    public static final String DPBedtimeTargetRange = "DPBedtimeTargetRange";
    public static final String DPInsulinManagement = "DPInsulinManagement";
    public static final String DPReportedA1C = "DPReportedA1C";
    /**
     * DPCarbsUnits, with no C after DP, and DPCCarbsUnits below are different values. A single
     * missing or extra C changes which entry a caller gets.
     */
    public static final String DPCarbsUnits = "DPCarbsUnits";

    /**
     * A1CTitle has no DP prefix, unlike DPA1CValue and DPA1CDate that follow it. The three are
     * separate values.
     */
    public static final String A1CTitle = "A1CTitle";
    public static final String DPA1CValue = "DPA1CValue";
    public static final String DPA1CDate = "DPA1CDate";
    public static final String DPTotalDailyDose = "DPTotalDailyDose";
    public static final String DPUnits = "DPUnits";
    public static final String DPBasalDailyDosage = "DPBasalDailyDosage";
    /**
     * DPCorrectionFactor, DPCCorrectionFactor and DisableCorrectionFactor all contain
     * CorrectionFactor, but they are three unrelated values. A text search on the shared word
     * finds all three.
     */
    public static final String DPCorrectionFactor = "DPCorrectionFactor";
    public static final String DPDiabetesType = "DPDiabetesType";
    public static final String DPDiagnosedSince = "DPDiagnosedSince";
    public static final String DPHypoWarning = "DPHypoWarning";
    /**
     * The value reproduces the name letter for letter, including the spelling Treshold. Callers
     * should use the constant rather than retyping the word, so that the key they pass is exactly
     * this string.
     */
    public static final String DPCHypoWarningTresholdAlertMessage = "DPCHypoWarningTresholdAlertMessage";
    public static final String DPHyperWarning = "DPHyperWarning";
    /**
     * This key carries the DPC prefix, although the lines around it use DP. The prefix is taken
     * from the value as written, so it belongs with the DPC keys in any prefix search.
     */
    public static final String DPCTresholdEditAlertMessage = "DPCTresholdEditAlertMessage";
    public static final String DPCarbsInsulinRatio = "DPCarbsInsulinRatio";
    /**
     * These three cell-label keys, for grams, ounces and exchanges, are distinct from the shorter
     * ...Label keys near DPOffLabel. Each pair can hold different text.
     */
    public static final String DPCarbsUnitsGramsCellLabel = "DPCarbsUnitsGramsCellLabel";
    public static final String DPCarbsUnitsOzCellLabel = "DPCarbsUnitsOzCellLabel";
    public static final String DPCarbsUnitsExchangesCellLabel = "DPCarbsUnitsExchangesCellLabel";
    public static final String DPDiabetesProfile = "DPDiabetesProfile";
    /**
     * DPDiabetesProfileSetMyGoals and MMSetGoals both mention goals, but they are unrelated
     * values. Neither is built from the other.
     */
    public static final String DPDiabetesProfileSetMyGoals = "DPDiabetesProfileSetMyGoals";
    /**
     * DPPostMealTargetRange and DPFastingTargetRange are declared after the Data Quality heading,
     * apart from this one. Where a field is declared has no bearing on its value.
     */
    public static final String DPPreMealTargetRange = "DPPreMealTargetRange";

    //Display Preferences Edit
    public static final String DPCA1CDate = "DPCA1CDate";
    /**
     * Many DPC keys pair with a DP key that lacks the C, such as DPA1CDate with DPCA1CDate, or
     * DPTotalDailyDose with DPCTotalDailyDose. The pairs are separate values with independent
     * text.
     */
    public static final String DPCA1CValue = "DPCA1CValue";
    public static final String DPCBasalDailyDosage = "DPCBasalDailyDosage";
    public static final String DPCBedtimeTargetRange = "DPCBedtimeTargetRange";
    public static final String DPCBloodGlucose = "DPCBloodGlucose";
    public static final String DPCCarbsInsulinRatio = "DPCCarbsInsulinRatio";
    public static final String DPCCarbsUnits = "DPCCarbsUnits";
    public static final String DPCCorrectionFactor = "DPCCorrectionFactor";
    /**
     * DPCDIA ends in uppercase DIA. DPDIAName, further down, is a different key, and neither value
     * can be obtained from the other by adding or removing Name.
     */
    public static final String DPCDIA = "DPCDIA";
    public static final String DPCDiabetesType = "DPCDiabetesType";
    public static final String DPCDiagnosedSince = "DPCDiagnosedSince";
    /**
     * Three DPCEdit keys for basal, bolus and a default case. They share the DPCEdit prefix but
     * are otherwise unrelated to DPBasalMedication and DPBolusMedication.
     */
    public static final String DPCEditBasalMedication = "DPCEditBasalMedication";
    public static final String DPCEditBolusMedication = "DPCEditBolusMedication";
    public static final String DPCEditDefault = "DPCEditDefault";
    public static final String DPCGeneralTargetRange = "DPCGeneralTargetRange";
    public static final String DPCHypoWarning = "DPCHypoWarning";
    public static final String DPCHyperWarning = "DPCHyperWarning";
    public static final String DPCInsulinTreatment = "DPCInsulinTreatment";
    public static final String DPCPostMealTargetRange = "DPCPostMealTargetRange";
    public static final String DPCPreMealTargetRange = "DPCPreMealTargetRange";
    public static final String DPCTotalDailyDose = "DPCTotalDailyDose";
    /**
     * DPCUpperLabel and DPCLowerLabel are separated by DPCWeightTarget in the file. Declaration
     * order affects neither the values nor any lookup by value.
     */
    public static final String DPCUpperLabel = "DPCUpperLabel";
    public static final String DPCWeightTarget = "DPCWeightTarget";
    public static final String DPCLowerLabel = "DPCLowerLabel";
    /**
     * Save and close button captions for the DPC screens. They are separate from
     * DatePickerDoneBtnTitle and the DarioTabController button keys.
     */
    public static final String DPCSaveButton = "DPCSaveButton";
    public static final String DPCCloseButton = "DPCCloseButton";

    //Health Tutor
    public static final String DHTHowToTitle = "DHTHowToTitle";
    /**
     * The DHT keys share one prefix, and all but the unboxing, meter-assembly and app labels begin
     * DHTHowTo. Each value equals its field name.
     */
    public static final String DHTHowToMeasureLabel = "DHTHowToMeasureLabel";
    public static final String DHTHowToReplaceLancet = "DHTHowToReplaceLancet";
    public static final String DHTDarioAppLabel = "DHTDarioAppLabel";
    public static final String DHTMeterAssembly = "DHTMeterAssembly";
    /**
     * The extra space before the equals sign changes nothing; the value is the plain literal
     * DHTUnboxing.
     */
    public static final String DHTUnboxing  = "DHTUnboxing";
    public static final String DHTHowToWalthrough = "DHTHowToWalthrough";
    /**
     * Despite the URL suffix, the value is the plain key string. No address is stored in this
     * class; the actual link, if any, lives in the entry this key resolves to.
     */
    public static final String DHTHowToMeasureVideoURL = "DHTHowToMeasureVideoURL";
    public static final String DHTHowToReplaceVideoURL = "DHTHowToReplaceVideoURL";

    //Data Range Controller
    public static final String DRCDateCloseButtonLabel = "DRCDateCloseButtonLabel";
    /**
     * The DRC block has two close-button keys, DRCDateCloseButtonLabel and DRCCloseButtonLabel,
     * which are separate values. Text set for one does not appear on the other.
     */
    public static final String DRCDateRangeLabel = "DRCDateRangeLabel";
    public static final String DRCRangeLabel = "DRCRangeLabel";
    /**
     * The double S in DRCSStartDateLabel is present in both name and value, so the stored entry
     * must use exactly that spelling.
     */
    public static final String DRCSStartDateLabel = "DRCSStartDateLabel";
    /**
     * The value matches the field name exactly, Dateabel included. A key spelled DRCEndDateLabel
     * would be a different string and would not find this entry.
     */
    public static final String DRCEndDateabel = "DRCEndDateabel";
    public static final String DRCStartLabel = "DRCStartLabel";
    public static final String DRCEndLabel = "DRCEndLabel";
    /**
     * DRCFromLabel and DRCToLabel are separate from DRCStartLabel and DRCEndLabel. That gives four
     * keys for the two ends of a range, under two different wordings.
     */
    public static final String DRCFromLabel = "DRCFromLabel";
    public static final String DRCToLabel = "DRCToLabel";
    public static final String DRCCloseButtonLabel = "DRCCloseButtonLabel";

    //Data Quality Events Controller
    public static final String DQDECForLabel = "DQDECForLabel";

    /**
     * These DP keys follow the Data Quality heading but carry the DP prefix. Headings group lines
     * for readers only and add nothing to any value.
     */
    public static final String DPWeightGoal = "DPWeightGoal";
    public static final String DPPostMealTargetRange = "DPPostMealTargetRange";
    public static final String DPFastingTargetRange = "DPFastingTargetRange";
    /**
     * DPDIAName is a distinct key from DPCDIA above and from IPDiabetesProfileDIATitle below,
     * although all three contain DIA.
     */
    public static final String DPDIAName = "DPDIAName";

    //AER
    public static final String AERMainTitle = "AERMainTitle";
    /**
     * AERLable keeps its spelling in both name and value. AERMainTitle and AERNoneLabel are the
     * fixed keys that come before the hour labels.
     */
    public static final String AERLable = "AERLable";
    public static final String AERNoneLabel = "AERNoneLabel";
    /**
     * The hour labels are not declared in the order their names suggest: 1dot5 comes before 1dot0,
     * and 6dot0 before 2dot5. Declaration order does not change the values, so code that needs
     * these in a set order must arrange them itself.
     */
    public static final String AER1dot5HoursLabel = "AER1dot5HoursLabel";
    public static final String AER1dot0HoursLabel = "AER1dot0HoursLabel";
    public static final String AER2dot0HoursLabel = "AER2dot0HoursLabel";
    public static final String AER6dot0HoursLabel = "AER6dot0HoursLabel";
    public static final String AER2dot5HoursLabel = "AER2dot5HoursLabel";
    public static final String AER4dot0HoursLabel = "AER4dot0HoursLabel";

    //Drivers Settings
    public static final String DSHeaderLabel = "DSHeaderLabel";
    /**
     * The DS group starts with a header key and an error key, followed by step labels. Each value
     * equals its name; DSTapVolumeLimit and the other DSTap keys are declared further down, apart
     * from this block.
     */
    public static final String DSErrorLabel = "DSErrorLabel";
    public static final String DSMusicVolumeMaximumLabel = "DSMusicVolumeMaximumLabel";
    public static final String DSRingerAndAlertsVolumeMaximumLabel = "DSRingerAndAlertsVolumeMaximumLabel";
    public static final String DSAudioBalanceLabel = "DSAudioBalanceLabel";
    public static final String DSBalanceLeftRightAudioLabel = "DSBalanceLeftRightAudioLabel";
    public static final String DSGoToSettingsLabel = "DSGoToSettingsLabel";
    public static final String DSTapAccessibilityLabel = "DSTapAccessibilityLabel";
    /**
     * DSAcessToMicLabel keeps the spelling Acess in its value, so the entry it resolves to must be
     * stored under that exact spelling.
     */
    public static final String DSAcessToMicLabel = "DSAcessToMicLabel";
    public static final String DSSwitchOnDarioLabel = "DSSwitchOnDarioLabel";
    public static final String DSRingerToMaximumLabel = "DSRingerToMaximumLabel";
    public static final String DSSwitchOffMonoAudioLabel = "DSSwitchOffMonoAudioLabel";
    public static final String DSTapGeneralLabel = "DSTapGeneralLabel";
    public static final String DSSwitchOffEUVolumeLimitLabel = "DSSwitchOffEUVolumeLimitLabel";
    /**
     * DSOpenDarioAndTryAgainLabel, DSDoItFirstLabel and DSConnectingLabel end this part of the DS
     * group. Their values give no ordering; any step order is set by the screen that shows them.
     */
    public static final String DSOpenDarioAndTryAgainLabel = "DSOpenDarioAndTryAgainLabel";
    public static final String DSDoItFirstLabel = "DSDoItFirstLabel";
    public static final String DSConnectingLabel = "DSConnectingLabel";

    //Food Item Controller
    public static final String CUGOButtonTitle = "CUGOButtonTitle";
    /**
     * These two values use the CU prefix, shared with the Units Modifier keys below, even though
     * the heading says Food Item Controller. The heading has no effect on what the strings are.
     */
    public static final String CUCloseButtonTitle = "CUCloseButtonTitle";

    //Units Modifier
    public static final String CUErrorMessage = "CUErrorMessage";
    /**
     * CUErrorMessage and CUErrorMessageTitle form a message-and-title pair. A caller that shows
     * both passes the two keys separately.
     */
    public static final String CUErrorMessageTitle = "CUErrorMessageTitle";

    //CaloriesHeader
    public static final String Beforemeal ="Beforemeal";
    /**
     * Beforemeal and Aftermeal are written with a lowercase m in both name and value. They are
     * distinct from GlucoseMeasurementMealReferenceBefore and DashboardStatisticsMealPre, which
     * also concern meal timing.
     */
    public static final String Aftermeal ="Aftermeal";

    //Contact Us
    public static final String ContactUsLabel = "ContactUsLabel";
    /**
     * The ContactUs keys here start with an uppercase C. The contactUs keys near the end of the
     * class start with a lowercase c, and case-sensitive matching keeps the two groups apart.
     */
    public static final String ContactUsOrderLinkText = "ContactUsOrderLinkText";
    public static final String ContactUsURLButtonTitle = "ContactUsURLButtonTitle";
    public static final String ContactUsCallButtonTitle = "ContactUsCallButtonTitle";
    public static final String ContactUsCallButtonDescription = "ContactUsCallButtonDescription";
    public static final String ContactUsCloseButtonTitle = "ContactUsCloseButtonTitle";
    /**
     * As with the other URL-suffixed keys, the value is only the key name. The address itself, if
     * any, belongs to the resolved entry.
     */
    public static final String ContactUsURL = "ContactUsURL";

    // Dario Insulin Config
    public static final String DIVCAddANoteHereTitle = "DIVCAddANoteHereTitle";
    /**
     * The three DIVCPopUpCantDelete keys end in TitleText, MessageText and ButtonTitleText.
     * Together with DIVCAddANoteHereTitle they make up the four keys under this heading.
     */
    public static final String DIVCPopUpCantDeleteTitleText = "DIVCPopUpCantDeleteTitleText";
    public static final String DIVCPopUpCantDeleteMessageText = "DIVCPopUpCantDeleteMessageText";
    public static final String DIVCPopUpCantDeleteButtonTitleText = "DIVCPopUpCantDeleteButtonTitleText";

    // Berlinsulin
    public static final String Berlinsulin_H_10_90 = "Berlinsulin_H_10_90";
    /**
     * The Berlinsulin values keep underscores between the numbers. In contrast,
     * Insulin_Actraphane_HM_20_80 further down stores a slash, so the same naming style does not
     * promise the same value layout.
     */
    public static final String Berlinsulin_H_20_80 = "Berlinsulin_H_20_80";
    public static final String Berlinsulin_H_30_70 = "Berlinsulin_H_30_70";
    public static final String Berlinsulin_H_40_60 = "Berlinsulin_H_40_60";
    public static final String Berlinsulin_H_50_50 = "Berlinsulin_H_50_50";
    /**
     * Of the six Berlinsulin keys, only this one ends in a word rather than a number pair. The
     * double space before the literal has no effect.
     */
    public static final String Berlinsulin_H_Normal =  "Berlinsulin_H_Normal";

    /**
     * A single key whose name mentions supported models. The field is still just a String, and
     * whatever list it resolves to is defined outside this class.
     */
    public static final String AndroidSupportedModels = "AndroidSupportedModels";
    /**
     * Each of these uppercase two-letter fields holds exactly its own name. They differ from the
     * lowercase two-letter fields near the end of the class, for example DE here versus de there,
     * because matching is case-sensitive.
     */
    public static final String CA = "CA";
    public static final String DE = "DE";
    public static final String AU = "AU";

    /**
    * Public constants that name localized resource keys for labels, alerts, menus, goals and statistics.
    */

    public static final String Error                                                = "Error";
    /**
     * ES holds uppercase ES. The lowercase field es declared near the end holds es, which is a
     * different key.
     */
    public static final String ES                                                   = "ES";
    //Email Confirmation
    public static final String EmailConfirmationCodeMessage                         = "EmailConfirmationCodeMessage";
    /**
     * Four email-confirmation keys, including one for a resend by SMS. The SMS key is its own
     * value and is not derived from the email resend key.
     */
    public static final String EmailConfirmationResendCodeButtonLabel               = "EmailConfirmationResendCodeButtonLabel";
    public static final String EmailConfirmationResendCodeSMSButtonLabel            = "EmailConfirmationResendCodeSMSButtonLabel";
    public static final String EmailConfirmationSendingCodeProgressMessage          = "EmailConfirmationSendingCodeProgressMessage";
    //ECSearch
    public static final String ECSearchAlertTitle                                   = "ECSearchAlertTitle";
    /**
     * The ECSearch keys form a Title, Message and Approve set, followed by separate keys for
     * item-not-found and add-food. Each value equals its name.
     */
    public static final String ECSearchMessage                                      = "ECSearchMessage";
    public static final String ECSearchApprove                                      = "ECSearchApprove";
    public static final String ECItemNotFoundAlertMessage                           = "ECItemNotFoundAlertMessage";
    public static final String ECAddFoodButtonTitle                                 = "ECAddFoodButtonTitle";
    //ExtendedCarbs
    public static final String ExtendedCarbsErrorMessageTitle                       = "ExtendedCarbsErrorMessageTitle";
    /**
     * ExtendedCarbsErrorMessageTitle and ExtendedCarbsErrorCloseButtonTitle pair a heading with
     * its close caption. They are separate from the generic AlertTitleError.
     */
    public static final String ExtendedCarbsErrorCloseButtonTitle                   = "ExtendedCarbsErrorCloseButtonTitle";
    //ExtentedCarbs - FoodItem
    public static final String ExtendedCarbsAddNewFoodItemTitle                     = "ExtendedCarbsAddNewFoodItemTitle";
    /**
     * The four FoodItem keys combine Add or Edit with plain or Combo, so each title keeps its own
     * text. ExtendedCarbsAddNewComboFoodItemTitle, for example, is AddNew plus Combo.
     */
    public static final String ExtendedCarbsEditFoodItemTitle                       = "ExtendedCarbsEditFoodItemTitle";
    public static final String ExtendedCarbsAddNewComboFoodItemTitle                = "ExtendedCarbsAddNewComboFoodItemTitle";
    public static final String ExtendedCarbsEditComboFoodItemTitle                  = "ExtendedCarbsEditComboFoodItemTitle";
    //ExtendedCaloriesRunKeeperConnection
    public static final String ExtendedCaloriesRunKeeperConnectionErrorLabel        = "ExtendedCaloriesRunKeeperConnectionErrorLabel";
    //ExtendedCaloriesSelector
    public static final String ExtendedCaloriesSelectorTitle                        = "ExtendedCaloriesSelectorTitle";
    /**
     * Counting the title above, the selector has six keys, from ExtendedCaloriesSelectorTitle to
     * ExtendedCaloriesSelectorCloseLabel. The All, Recent and Fitness labels are independent
     * values.
     */
    public static final String ExtendedCaloriesAllLabel                             = "ExtendedCaloriesAllLabel";
    public static final String ExtendedCaloriesQuickCaloriesCellTitle               = "ExtendedCaloriesQuickCaloriesCellTitle";
    public static final String ExtendedCaloriesRecentLabel                          = "ExtendedCaloriesRecentLabel";
    public static final String ExtendedCaloriesFitnessLabel                         = "ExtendedCaloriesFitnessLabel";
    public static final String ExtendedCaloriesSelectorCloseLabel                   = "ExtendedCaloriesSelectorCloseLabel";
    //Extended Calories
    public static final String ExtendedCaloriesTitle                                = "ExtendedCaloriesTitle";
    //Event Log Radial Info
    public static final String EventLogRadialInfoClose                              = "EventLogRadialInfoClose";
    /**
     * The radial-info keys are Close, Message and Title, each declared separately. The title is
     * declared last, which has no effect.
     */
    public static final String EventLogRadialInfoMessage                            = "EventLogRadialInfoMessage";
    public static final String EventLogRadialInfoTitle                              = "EventLogRadialInfoTitle";
    //Event Log View Controller
    public static final String EventLogViewControllerTodayTitle                     = "EventLogViewControllerTodayTitle";
    //Delete View
    public static final String DeleteViewAddNoteTitle                               = "DeleteViewAddNoteTitle";
    //ELVC
    public static final String ELVCDropDownFullDaysTitleLabel                       = "ELVCDropDownFullDaysTitleLabel";
    /**
     * ELVCDropDownFullDaysTitleLabel and ELVCFullDaysTitleLabel differ only by DropDown, so the
     * drop-down and the plain full-days label can carry different text.
     */
    public static final String ELVCFullDaysTitleLabel                               = "ELVCFullDaysTitleLabel";
    public static final String ELVCGraphShowAlertViewMessage                        = "ELVCGraphShowAlertViewMessage";
    /**
     * Landscape variants are separate keys for the same alert's message and title. Portrait and
     * landscape text are therefore kept apart by key, with no formatting logic in this class.
     */
    public static final String ELVCGraphShowAlertViewMessageLandscape               = "ELVCGraphShowAlertViewMessageLandscape";
    public static final String ELVCGraphShowAlertViewTitle                          = "ELVCGraphShowAlertViewTitle";
    public static final String ELVCGraphShowAlertViewTitleLandscape                 = "ELVCGraphShowAlertViewTitleLandscape";
    public static final String ELVCEventChartTitleLabel                             = "ELVCEventChartTitleLabel";
    //ELRVC
    public static final String ELRVCDarioTabControllerMainRadialLogViewTitle        = "ELRVCDarioTabControllerMainRadialLogViewTitle";
    /**
     * The hour counts appear only inside the key text; no number is stored. Code that needs 24, 48
     * or 72 as a numeric value cannot read it from these constants.
     */
    public static final String ELRVCRadioButton24Hours                              = "ELRVCRadioButton24Hours";
    public static final String ELRVCRadioButton48Hours                              = "ELRVCRadioButton48Hours";
    public static final String ELRVCRadioButton72Hours                              = "ELRVCRadioButton72Hours";
    
    
    //Statictics Controller
    public static final String DashboardStatisticsBalancedDays                      = "DashboardStatisticsBalancedDays";
    /**
     * The DashboardStatistics keys share one long prefix, and each value equals its name.
     * DashboardStatistics on its own, further down, is also a key, distinct from every longer one.
     */
    public static final String DashboardStatisticsBloodGlucose                      = "DashboardStatisticsBloodGlucose";
    public static final String DashboardStatisticsAverages                          = "DashboardStatisticsAverages";
    public static final String DashboardStatisticsMeasurements                      = "DashboardStatisticsMeasurements";
    public static final String DashboardStatisticsAvgPerDay                         = "DashboardStatisticsAvgPerDay";
    public static final String DashboardStatisticsEstimatedA1C                      = "DashboardStatisticsEstimatedA1C";
    public static final String DashboardStatisticsEstimatedA1CNoData                = "DashboardStatisticsEstimatedA1CNoData";
    public static final String DashboardStatisticsDailyInsulinIntake                = "DashboardStatisticsDailyInsulinIntake";
    public static final String DashboardStatisticsDailyCarbs                        = "DashboardStatisticsDailyCarbs";
    public static final String DashboardStatisticsDailyBurntCalories                = "DashboardStatisticsDailyBurntCalories";
    public static final String DashboardStatisticsTitle                             = "DashboardStatisticsTitle";
    public static final String DashboardStatisticsClose                             = "DashboardStatisticsClose";
    /**
     * The case differs within this period group: 7Days has a capital D, while 30days and 90days
     * use a lowercase d. A caller assembling one of these names from parts would have to match
     * that exact case.
     */
    public static final String DashboardStatistics7Days                             = "DashboardStatistics7Days";
    public static final String DashboardStatistics30days                            = "DashboardStatistics30days";
    public static final String DashboardStatistics90days                            = "DashboardStatistics90days";
    /**
     * The range keys keep an underscore between the two numbers in the value itself, so
     * 180_270days is stored as written, not with a slash or hyphen.
     */
    public static final String DashboardStatistics180_270days                       = "DashboardStatistics180_270days";
    public static final String DashboardStatistics270_360days                       = "DashboardStatistics270_360days";
    public static final String DashboardStatistics90_180days                        = "DashboardStatistics90_180days";
    public static final String DashboardStatistics24hours                           = "DashboardStatistics24hours";
    public static final String DashboardStatistics                                  = "DashboardStatistics";
    /**
     * The extra space after String has no effect; the value is the literal
     * DashboardStatisticsLowest.
     */
    public static final String  DashboardStatisticsLowest                           = "DashboardStatisticsLowest";
    public static final String  DashboardStatisticsHighest                          = "DashboardStatisticsHighest";
    /**
     * The Hypers and Hypos keys are separate from MCHypersLabel and MCHyposLabel declared later.
     * Each screen reads its own key.
     */
    public static final String DashboardStatisticsHypers                            = "DashboardStatisticsHypers";
    public static final String DashboardStatisticsHypos                             = "DashboardStatisticsHypos";
    public static final String DashboardStatisticsInRange                           = "DashboardStatisticsInRange";
    public static final String DashboardStatisticsAboveRange                        = "DashboardStatisticsAboveRange";
    public static final String DashboardStatisticsBelowRange                        = "DashboardStatisticsBelowRange";
    public static final String DashboardStatisticsUpToDate                          = "DashboardStatisticsUpToDate";
    /**
     * The five meal keys here, Bedtime, Fasting, Post, Pre and General, parallel the LogbookMeal
     * keys declared later. Those use a different prefix, so the values never collide.
     */
    public static final String DashboardStatisticsMealBedtime                       = "DashboardStatisticsMealBedtime";
    public static final String DashboardStatisticsMealFasting                       = "DashboardStatisticsMealFasting";
    public static final String DashboardStatisticsMealPost                          = "DashboardStatisticsMealPost";
    public static final String DashboardStatisticsMealPre                           = "DashboardStatisticsMealPre";
    public static final String DashboardStatisticsMealGeneral                       = "DashboardStatisticsMealGeneral";

    //Dario Alert View
    public static final String DarioAlertViewCloseButtonTitle                       = "DarioAlertViewCloseButtonTitle";
    /**
     * The close-button key, the unachieved-goal key and the try-again key are independent. A
     * change to one caption leaves the other two alone.
     */
    public static final String DarioAlertViewUnachievedGoal                         = "DarioAlertViewUnachievedGoal";
    public static final String DarioAlertViewTryAgain                               = "DarioAlertViewTryAgain";

    //Dario Menu
    public static final String DarioMenuHi                                          = "DarioMenuHi";
    /**
     * DarioMenuHi and DarioMenuNewsItem lack the ItemTitle part that the rest of this block
     * carries. A search for DarioMenuItemTitle values would skip them.
     */
    public static final String DarioMenuNewsItem                                    = "DarioMenuNewsItem";
    public static final String DarioMenuItemTitleA1C                                = "DarioMenuItemTitleA1C";
    public static final String DarioMenuItemTitleAbout                              = "DarioMenuItemTitleAbout";
    public static final String DarioMenuItemTitleAccountSettings                    = "DarioMenuItemTitleAccountSettings";
    public static final String DarioMenuItemTitleActivityProfile                    = "DarioMenuItemTitleActivityProfile";
    public static final String DarioMenuItemTitleAnalytics                          = "DarioMenuItemTitleAnalytics";
    public static final String DarioMenuItemTitleAppGuide                           = "DarioMenuItemTitleAppGuide";
    /**
     * The value here is DarioMenuItemTitleShareContactUs, not the field name. A caller passing the
     * literal DarioMenuItemTitleContactUs would use a different key from the one this constant
     * holds.
     */
    public static final String DarioMenuItemTitleContactUs                          = "DarioMenuItemTitleShareContactUs";
    public static final String DarioMenuItemTitleDataSyncPermissions                = "DarioMenuItemTitleDataSyncPermissions";
    public static final String DarioMenuItemTitleDevGraph                           = "DarioMenuItemTitleDevGraph";
    public static final String DarioMenuItemTitleDevSettings                        = "DarioMenuItemTitleDevSettings";
    public static final String DarioMenuItemTitleDeviceNotConnected                 = "DarioMenuItemTitleDeviceNotConnected";
    public static final String DarioMenuItemTitleDiabetesProfile                    = "DarioMenuItemTitleDiabetesProfile";
    public static final String DarioMenuItemTitleFoodMenu                           = "DarioMenuItemTitleFoodMenu";
    public static final String DarioMenuItemTitleGMInfo                             = "DarioMenuItemTitleGMInfo";
    public static final String DarioMenuItemTitleGeneralInfo                        = "DarioMenuItemTitleGeneralInfo";
    public static final String DarioMenuItemTitleGoals                              = "DarioMenuItemTitleGoals";
    public static final String DarioMenuItemTitleHelp                               = "DarioMenuItemTitleHelp";
    public static final String DarioMenuItemTitleHowTo                              = "DarioMenuItemTitleHowTo";
    public static final String DarioMenuItemTitleInbox                              = "DarioMenuItemTitleInbox";
    public static final String DarioMenuItemTitleInboxMessages                      = "DarioMenuItemTitleInboxMessages";
    public static final String DarioMenuItemTitleInsights                           = "DarioMenuItemTitleInsights";
    public static final String DarioMenuItemTitleLogbook                            = "DarioMenuItemTitleLogbook";
    public static final String DarioMenuItemTitleMe                                 = "DarioMenuItemTitleMe";
    public static final String DarioMenuItemTitleMeasurement                        = "DarioMenuItemTitleMeasurement";
    public static final String DarioMenuItemTitleMyPlan                             = "DarioMenuItemTitleMyPlan";
    public static final String DarioMenuItemTitleNewEntry                           = "DarioMenuItemTitleNewEntry";
    public static final String DarioMenuItemTitlePersonalProfile                    = "DarioMenuItemTitlePersonalProfile";
    public static final String DarioMenuItemTitlePreorder                           = "DarioMenuItemTitlePreorder";
    public static final String DarioMenuItemTitleRealTimeAlerts                     = "DarioMenuItemTitleRealTimeAlerts";
    public static final String DarioMenuItemTitleReminders                          = "DarioMenuItemTitleReminders";
    public static final String DarioMenuItemTitleSettings                           = "DarioMenuItemTitleSettings";
    public static final String DarioMenuItemTitleShare                              = "DarioMenuItemTitleShare";
    public static final String DarioMenuItemTitleStatistics                         = "DarioMenuItemTitleStatistics";
    public static final String DarioMenuItemTitleSupport                            = "DarioMenuItemTitleSupport";
    public static final String DarioMenuItemTitleSystemGuide                        = "DarioMenuItemTitleSystemGuide";
    public static final String DarioMenuItemTitleTechMode                           = "DarioMenuItemTitleTechMode";
    public static final String DarioMenuItemTitleTermsOfUse                         = "DarioMenuItemTitleTermsOfUse";
    public static final String DarioMenuItemTitleTermsOfUseAndPrivacyPolicy         = "DarioMenuItemTitleTermsOfUseAndPrivacyPolicy";
    public static final String DarioMenuItemTitleTestMeasurement                    = "DarioMenuItemTitleTestMeasurement";
    public static final String DarioMenuItemTitleVersion                            = "DarioMenuItemTitleVersion";
    public static final String DarioMenuItemTitleWalkthrough                        = "DarioMenuItemTitleWalkthrough";
    public static final String DarioMenuItemTitleWeightLog                          = "DarioMenuItemTitleWeightLog";
    public static final String DarioMenuItemTitleWhatsNew                           = "DarioMenuItemTitleWhatsNew";

    /**
     * A single hint key placed between the menu keys and the DS keys. Its position says nothing
     * about where it is used.
     */
    public static final String DoubleBackPressHintMessage                           = "DoubleBackPressHintMessage";

    /**
     * DSTapVolumeLimit sits apart from the other DSTap keys declared near DataEntryMainMenu. Its
     * value still begins with DSTap, so a prefix search finds it with them.
     */
    public static final String DSTapVolumeLimit                                     = "DSTapVolumeLimit";

    public static final String DefaultBGUnitsByArea                                 = "DefaultBGUnitsByArea";

    public static final String DiabetProfileUnitsChangeAlertTitle                   = "DiabetProfileUnitsChangeAlertTitle";
    /**
     * DiabetProfile is spelled without the final es in both name and value. Matching is exact, so
     * the stored entry must use the same spelling.
     */
    public static final String DiabetProfileUnitsChangeAlertMessageBody             = "DiabetProfileUnitsChangeAlertMessageBody";

    /**
     * The Disable keys are Strings like everything else in the class; nothing here makes them true
     * or false. Any on-or-off meaning belongs to the entry each key resolves to.
     */
    public static final String DisableBGUnitsChangingSetting                        = "DisableBGUnitsChangingSetting";
    public static final String DisableRegionChangingSetting                         = "DisableRegionChangingSetting";
    public static final String DisablePhoneLock                                     = "DisablePhoneLock";
    public static final String DisableDisposableCover                               = "DisableDisposableCover";
    public static final String DisableCorrectionFactor                              = "DisableCorrectionFactor";
    public static final String DisableICPopupSuggestedDosage                        = "DisableICPopupSuggestedDosage";
    /**
     * DisableGMServer and DisableGMServerIOS are two distinct values. A setting stored under one
     * is not read through the other.
     */
    public static final String DisableGMServer                                      = "DisableGMServer";
    public static final String DisableGMServerIOS                                   = "DisableGMServerIOS";
    public static final String DisableInsightsController                            = "DisableInsightsController";
    public static final String DisableA1CController                                 = "DisableA1CController";
    public static final String DisableUserActivation                                = "DisableUserActivation";

    /**
     * The value is lowercase with a hyphen, so it does not equal the field name, and it is
     * unrelated to DisableDisposableCover just above. A caller must use this constant, or the
     * exact hyphenated string, to reach the same key.
     */
    public static final String DisposableCoverKey                                   = "disposable-cover";

    /**
     * An on and off title pair. Keying them separately lets each wording change without affecting
     * the other.
     */
    public static final String DarioSwitchOnTitle                                   = "DarioSwitchOnTitle";
    public static final String DarioSwitchOffTitle                                  = "DarioSwitchOffTitle";

    /**
     * The DarioTabControllerButton keys carry no screen prefix, so several screens can share them.
     * They are distinct from the screen-prefixed cancel keys such as
     * CEVDarioTabControllerCancelButtonTitle.
     */
    public static final String DarioTabControllerButtonBack                         = "DarioTabControllerButtonBack";
    public static final String DarioTabControllerButtonCancel                       = "DarioTabControllerButtonCancel";
    public static final String DarioTabControllerButtonDone                         = "DarioTabControllerButtonDone";
    public static final String DarioTabControllerButtonShare                        = "DarioTabControllerButtonShare";
    public static final String DarioTabControllerTitleForSyncProgressView           = "DarioTabControllerTitleForSyncProgressView";
    /**
     * The NeedToSync alert has four keys: AlertTitle, AlertMessage, AlertCancelButton and
     * AlertShowSettingsButton. The button keys end in Button rather than ButtonTitle.
     */
    public static final String DarioTabControllerNeedToSyncAlertTitle               = "DarioTabControllerNeedToSyncAlertTitle";
    public static final String DarioTabControllerNeedToSyncAlertMessage             = "DarioTabControllerNeedToSyncAlertMessage";
    public static final String DarioTabControllerNeedToSyncAlertCancelButton        = "DarioTabControllerNeedToSyncAlertCancelButton";
    public static final String DarioTabControllerNeedToSyncAlertShowSettingsButton  = "DarioTabControllerNeedToSyncAlertShowSettingsButton";
    /**
     * Four menu-button keys for measure, calculator, data and settings. Each value equals its name
     * and ends in MenuButton.
     */
    public static final String DarioTabControllerMeasureMenuButton                  = "DarioTabControllerMeasureMenuButton";
    public static final String DarioTabControllerCalculatorMenuButton               = "DarioTabControllerCalculatorMenuButton";
    public static final String DarioTabControllerDataMenuButton                     = "DarioTabControllerDataMenuButton";
    public static final String DarioTabControllerSettingsMenuButton                 = "DarioTabControllerSettingsMenuButton";

    /**
     * The next and skip captions from the button factory are separate from WNSkipButton and
     * TCSkipButton further down.
     */
    public static final String DarioTabButtonFactoryNextButtonTitle                 = "DarioTabButtonFactoryNextButtonTitle";
    public static final String DarioTabButtonFactorySkipButtonTitle                 = "DarioTabButtonFactorySkipButtonTitle";

    public static final String DarioTabTypeLogTitle                                 = "DarioTabTypeLogTitle";

    /**
     * The generic input-value message is followed by upper-range and lower-range messages. The
     * three are separate keys, so a caller chooses one by which limit was crossed.
     */
    public static final String DarioInputValueAlertViewMessage                      = "DarioInputValueAlertViewMessage";
    public static final String DarioInputValueAlertMessageForUpperRange             = "DarioInputValueAlertMessageForUpperRange";
    public static final String DarioInputValueAlertMessageForLowerRange             = "DarioInputValueAlertMessageForLowerRange";

    /**
     * DarioOrderLink, MASOrderFormURL and ContactUsOrderLinkText are three different keys, even
     * though all refer to ordering.
     */
    public static final String DarioOrderLink                                       = "DarioOrderLink";

    /**
     * Btn is part of both values, so DatePickerDoneBtnTitle does not equal a spelled-out
     * DatePickerDoneButtonTitle.
     */
    public static final String DatePickerCancelBtnTitle                             = "DatePickerCancelBtnTitle";
    public static final String DatePickerDoneBtnTitle                               = "DatePickerDoneBtnTitle";

    public static final String DashboardMyBadges                                    = "DashboardMyBadges";

    /**
     * DashboardME has uppercase ME. DarioMenuItemTitleMe above has Me, and the two values differ
     * in case.
     */
    public static final String DashboardME                                          = "DashboardME";

    /**
     * Ten goal titles follow, in this order: AvoidHypo, AvoidHyper, DarioAppUsage,
     * DiabetesProfile, Sharing, CarbsTracking, RunKeeperSync, DataComplience, ControlA1C and
     * TagUsage. The Description and Success blocks below repeat the same ten names in the same
     * order.
     */
    public static final String DashboardGoalAvoidHypoTitle                          = "DashboardGoalAvoidHypoTitle";
    public static final String DashboardGoalAvoidHyperTitle                         = "DashboardGoalAvoidHyperTitle";
    public static final String DashboardGoalDarioAppUsageTitle                      = "DashboardGoalDarioAppUsageTitle";
    public static final String DashboardGoalDiabetesProfileTitle                    = "DashboardGoalDiabetesProfileTitle";
    public static final String DashboardGoalSharingTitle                            = "DashboardGoalSharingTitle";
    public static final String DashboardGoalCarbsTrackingTitle                      = "DashboardGoalCarbsTrackingTitle";
    public static final String DashboardGoalRunKeeperSyncTitle                      = "DashboardGoalRunKeeperSyncTitle";
    public static final String DashboardGoalDataComplienceTitle                     = "DashboardGoalDataComplienceTitle";
    public static final String DashboardGoalControlA1CTitle                         = "DashboardGoalControlA1CTitle";
    public static final String DashboardGoalTagUsageTitle                           = "DashboardGoalTagUsageTitle";

    /**
     * Every description value has the form DashboardGoal, then the goal name, then Description.
     * For example, DashboardGoal plus Sharing plus Description gives
     * DashboardGoalSharingDescription.
     */
    public static final String DashboardGoalAvoidHypoDescription                    = "DashboardGoalAvoidHypoDescription";
    public static final String DashboardGoalAvoidHyperDescription                   = "DashboardGoalAvoidHyperDescription";
    public static final String DashboardGoalDarioAppUsageDescription                = "DashboardGoalDarioAppUsageDescription";
    public static final String DashboardGoalDiabetesProfileDescription              = "DashboardGoalDiabetesProfileDescription";
    public static final String DashboardGoalSharingDescription                      = "DashboardGoalSharingDescription";
    public static final String DashboardGoalCarbsTrackingDescription                = "DashboardGoalCarbsTrackingDescription";
    public static final String DashboardGoalRunKeeperSyncDescription                = "DashboardGoalRunKeeperSyncDescription";
    public static final String DashboardGoalDataComplienceDescription               = "DashboardGoalDataComplienceDescription";
    public static final String DashboardGoalControlA1CDescription                   = "DashboardGoalControlA1CDescription";
    public static final String DashboardGoalTagUsageDescription                     = "DashboardGoalTagUsageDescription";

    /**
     * The Success keys follow the same layout. A name built as DashboardGoal + CarbsTracking +
     * Success equals DashboardGoalCarbsTrackingSuccess, character for character, with the spelling
     * DataComplience kept where it appears.
     */
    public static final String DashboardGoalAvoidHypoSuccess                        = "DashboardGoalAvoidHypoSuccess";
    public static final String DashboardGoalAvoidHyperSuccess                       = "DashboardGoalAvoidHyperSuccess";
    public static final String DashboardGoalDarioAppUsageSuccess                    = "DashboardGoalDarioAppUsageSuccess";
    public static final String DashboardGoalDiabetesProfileSuccess                  = "DashboardGoalDiabetesProfileSuccess";
    public static final String DashboardGoalSharingSuccess                          = "DashboardGoalSharingSuccess";
    public static final String DashboardGoalCarbsTrackingSuccess                    = "DashboardGoalCarbsTrackingSuccess";
    public static final String DashboardGoalRunKeeperSyncSuccess                    = "DashboardGoalRunKeeperSyncSuccess";
    public static final String DashboardGoalDataComplienceSuccess                   = "DashboardGoalDataComplienceSuccess";
    public static final String DashboardGoalControlA1CSuccess                       = "DashboardGoalControlA1CSuccess";
    public static final String DashboardGoalTagUsageSuccess                         = "DashboardGoalTagUsageSuccess";

    /**
     * The failure keys are shared by all goals: one title, one text, and try-again and cancel
     * captions. Unlike the title, description and success keys, they are not repeated for each
     * goal.
     */
    public static final String DashboardGoalFailTitle                               = "DashboardGoalFailTitle";
    public static final String DashboardGoalFailText                                = "DashboardGoalFailText";
    public static final String DashboardGoalFailTryAgain                            = "DashboardGoalFailTryAgain";
    public static final String DashboardGoalFailCancel                              = "DashboardGoalFailCancel";

    public static final String DashboardGoalGoButtonTitle                           = "DashboardGoalGoButtonTitle";

    /**
     * DashboardGoals and DashboardGoalsTitle differ only by Title, so a list heading and a screen
     * title can carry different text.
     */
    public static final String DashboardGoals                                       = "DashboardGoals";
    public static final String DashboardBalancedDaysInARow                          = "DashboardBalancedDaysInARow";
    public static final String DashboardGoalsTitle                                  = "DashboardGoalsTitle";
    public static final String DashboardYoudBetterStartWorking                      = "DashboardYoudBetterStartWorking";
    /**
     * Eight DataEntryMainMenu keys run from NavBarTitle to CancelButtonTitle. The four ButtonTitle
     * keys name glucose, medication, food and physical activity entries.
     */
    public static final String DataEntryMainMenuNavBarTitle                         = "DataEntryMainMenuNavBarTitle";
    public static final String DataEntryMainMenuHeaderLabelText                     = "DataEntryMainMenuHeaderLabelText";
    public static final String DataEntryMainMenuGlucoseMeasurementButtonTitle       = "DataEntryMainMenuGlucoseMeasurementButtonTitle";
    public static final String DataEntryMainMenuMedicationButtonTitle               = "DataEntryMainMenuMedicationButtonTitle";
    public static final String DataEntryMainMenuFoodButtonTitle                     = "DataEntryMainMenuFoodButtonTitle";
    public static final String DataEntryMainMenuPhysicalActivityButtonTitle         = "DataEntryMainMenuPhysicalActivityButtonTitle";
    public static final String DataEntryMainMenuNotesTitle                          = "DataEntryMainMenuNotesTitle";
    public static final String DataEntryMainMenuCancelButtonTitle                   = "DataEntryMainMenuCancelButtonTitle";
    /**
     * More DSTap keys for microphone, sounds, privacy and music. Their values begin with DSTap,
     * like DSTapAccessibilityLabel and DSTapGeneralLabel above.
     */
    public static final String DSTapMicrophoneLabel                                 = "DSTapMicrophoneLabel";
    public static final String DSTapSoundsLabel                                     = "DSTapSoundsLabel";
    public static final String DSTapPrivacyLabel                                    = "DSTapPrivacyLabel";
    public static final String DSTapMusicLabel                                      = "DSTapMusicLabel";
    /**
     * DSTobBoxExplanation and its AndroidNoSupport variant are two separate keys, so a different
     * explanation can be shown when the Android case applies.
     */
    public static final String DSTobBoxExplanation                                  = "DSTobBoxExplanation";
    public static final String DSTobBoxExplanationAndroidNoSupport                  = "DSTobBoxExplanationAndroidNoSupport";



    /**
     * These ExtendedCarbs keys are declared apart from the ExtendedCarbs block near
     * EmailConfirmation. They share the prefix, but each value is distinct.
     */
    public static final String ExtendedCarbsQuickCarbsCellTitle = "ExtendedCarbsQuickCarbsCellTitle";
    public static final String ExtendedCarbsTitle = "ExtendedCarbsTitle";
    public static final String ExtendedCarbsFavoriteLabel = "ExtendedCarbsFavoriteLabel";
    public static final String ExtendedCarbsRecentLabel = "ExtendedCarbsRecentLabel";

    public static final String ExtendedCarbsSaveAsComboTitle = "ExtendedCarbsSaveAsComboTitle";


    /*
     * FBCAlertViewFailedToConnect
     */
    public static final String FBCAlertViewFailedToConnectTitle = "FBCAlertViewFailedToConnectTitle";
    /**
     * The failed-to-connect alert has Title, Message and Button keys. The failed-to-post and
     * posted-successfully alerts below repeat these three suffixes.
     */
    public static final String FBCAlertViewFailedToConnectMessage = "FBCAlertViewFailedToConnectMessage";
    public static final String FBCAlertViewFailedToConnectButton = "FBCAlertViewFailedToConnectButton";

    /*
     * FBCAlertViewFailedToPOst
     */
    public static final String FBCAlertViewFailedToPostTitle = "FBCAlertViewFailedToPostTitle";
    /**
     * The heading above spells POst, but these values use Post. The values, not the comment, are
     * what callers pass.
     */
    public static final String FBCAlertViewFailedToPostMessage = "FBCAlertViewFailedToPostMessage";
    public static final String FBCAlertViewFailedToPostButton = "FBCAlertViewFailedToPostButton";

    /*
     * FBCAlertViewPostedSuccessfully
     */
    public static final String FBCAlertViewPostedSuccessfullyTitle = "FBCAlertViewPostedSuccessfullyTitle";
    /**
     * Completes three FBC alert sets of three keys each, nine keys in all, each value equal to its
     * name.
     */
    public static final String FBCAlertViewPostedSuccessfullyMessage = "FBCAlertViewPostedSuccessfullyMessage";
    public static final String FBCAlertViewPostedSuccessfullyButton = "FBCAlertViewPostedSuccessfullyButton";

    /**
     * The favorites view has a title key and a no-favorites message key. A caller picks the
     * message key when its list is empty.
     */
    public static final String FEFMainFavoritesViewTitle = "FEFMainFavoritesViewTitle";
    public static final String FEFMainFavoritesViewMessageNoFavorites = "FEFMainFavoritesViewMessageNoFavorites";

    public static final String FEMMAddFoodMainTitle = "FEMMAddFoodMainTitle";

    /*
     * FoodEntry - Button Custom Views
     */
    public static final String FEButtonTimeAndDateTitleLabel = "FEButtonTimeAndDateTitleLabel";
    /**
     * The FEButton keys for time-and-date and servings end in TitleLabel. The FELabel keys below
     * end in TitleText.
     */
    public static final String FEButtonServingsTitleLabel = "FEButtonServingsTitleLabel";

    /**
     * FECaloriesKcalTitleText and FELabelCaloriesTitleText both concern calories but are separate
     * keys. Each can carry its own wording.
     */
    public static final String FECaloriesKcalTitleText = "FECaloriesKcalTitleText";
    public static final String FELabelCaloriesTitleText = "FELabelCaloriesTitleText";
    public static final String FELabelCarbsTitleText = "FELabelCarbsTitleText";
    public static final String FELabelFatTitleText = "FELabelFatTitleText";
    public static final String FELabelMoreNutritionValuesTitleText = "FELabelMoreNutritionValuesTitleText";

    public static final String FEMainViewTitleLabel = "FEMainViewTitleLabel";

    /**
     * The GM keys use several sub-prefixes: GMServer, GMMeasurement, GMBadStripType and
     * GMInserted. All are flat strings, so the sub-prefix is a reading aid only.
     */
    public static final String GMServerUnknownAppliance = "GMServerUnknownAppliance";
    public static final String GMServerNoStrip = "GMServerNoStrip";
    public static final String GMServerCheckStrip = "GMServerCheckStrip";
    public static final String GMServerNoBlood = "GMServerNoBlood";
    public static final String GMServerSelfTestNoBatteryError = "GMServerSelfTestNoBatteryError";
    public static final String GMServerSelfTestError = "GMServerSelfTestError";
    public static final String GMServerTemperatureError = "GMServerTemperatureError";
    public static final String GMServerGMConnecting = "GMServerGMConnecting";
    public static final String GMServerConnectDevice = "GMServerConnectDevice";
    public static final String GMMeasurementErrorUnknown = "GMMeasurementErrorUnknown";
    public static final String GMServerUnrecognizedDevice = "GMServerUnrecognizedDevice";
    /**
     * Four GMBadStripType keys name incompatible, soiled, insufficient-blood and
     * incorrect-insertion cases. The caller maps each case to its key; no mapping lives here.
     */
    public static final String GMBadStripTypeIncompatible = "GMBadStripTypeIncompatible";
    public static final String GMBadStripTypeSoiled = "GMBadStripTypeSoiled";
    public static final String GMBadStripTypeInsufficientBlood = "GMBadStripTypeInsufficientBlood";
    public static final String GMBadStripTypeIncorrectInsertion = "GMBadStripTypeIncorrectInsertion";

    /**
     * The out-of-range error key and the two GMInserted keys for strip and glucometer are
     * independent values.
     */
    public static final String GMMeasurementErrorValueOutOfRange = "GMMeasurementErrorValueOutOfRange";
    public static final String GMInsertedStripPluggedIn = "GMInsertedStripPluggedIn";
    public static final String GMInsertedGlucometerPluggedIn = "GMInsertedGlucometerPluggedIn";

    /**
     * GMServerTemperatureUnit and GMMeasurementHypoAlert are unrelated keys placed together. Their
     * values share only the GM start.
     */
    public static final String GMServerTemperatureUnit = "GMServerTemperatureUnit";
    public static final String GMMeasurementHypoAlert = "GMMeasurementHypoAlert";

    public static final String FESFNoSearchResultsFoundMessage = "FESFNoSearchResultsFoundMessage";

    /**
     * The FoodEntryAdd keys cover a carbs-weight title, two main titles and a time-data cell
     * title. FoodEntryAddTitle and FoodEntryAddFoodTitle differ only by Food.
     */
    public static final String FoodEntryAddFoodCarbsWeightTitle = "FoodEntryAddFoodCarbsWeightTitle";
    public static final String FoodEntryAddTitle = "FoodEntryAddTitle";
    public static final String FoodEntryAddFoodTitle = "FoodEntryAddFoodTitle";
    public static final String FoodEntryAddFoodTimeDataCellTitle = "FoodEntryAddFoodTimeDataCellTitle";

    /**
     * Three FoodEntry titles for eating too much, drinking alcohol and skipping a meal. They are
     * separate from meal_alcohol and meal_missing_meal near the end, which carry colon values.
     */
    public static final String FoodEntryAteTooMuchTitle = "FoodEntryAteTooMuchTitle";
    public static final String FoodEntryDrankAlcoholTitle = "FoodEntryDrankAlcoholTitle";
    public static final String FoodEntrySkippedMealTitle = "FoodEntrySkippedMealTitle";

    public static final String FoodMenuTitle = "FoodMenuTitle";

    /**
     * FESFLoadFodProgressMessage keeps Fod as written in the value, so the stored entry must use
     * that exact spelling.
     */
    public static final String FESFLoadFodProgressMessage = "FESFLoadFodProgressMessage";
    public static final String FESFSearchFoodsSearchTextFieldTitle = "FESFSearchFoodsSearchTextFieldTitle";
    public static final String FESFSearchFoodsViewMainTitle = "FESFSearchFoodsViewMainTitle";

    public static final String FEMMDarioTabControllerMainTitle = "FEMMDarioTabControllerMainTitle";

    /**
     * Three FEMM buttons for search, favorites and quick carbs. They are distinct from
     * FESFSearchFoodsViewMainTitle and FEFMainFavoritesViewTitle, which title the screens
     * themselves.
     */
    public static final String FEMMSearchFoodButtonTitle = "FEMMSearchFoodButtonTitle";
    public static final String FEMMFavoritesButtonTitle = "FEMMFavoritesButtonTitle";
    public static final String FEMMQuickCarbsButtonTitle = "FEMMQuickCarbsButtonTitle";

    public static final String FESFAlertViewFailedToSearchFoodMessage = "FESFAlertViewFailedToSearchFoodMessage";
    public static final String FESFAlertViewFailedToSearchFoodTitle = "FESFAlertViewFailedToSearchFoodTitle";

    /**
     * The FESF pop-up keys use the suffixes MessageLabel, TitleLabel and RightButtonTitle. The
     * FoodEntry, MDE and MV pop-up keys repeat these suffixes under their own prefixes, so each
     * screen has separate text.
     */
    public static final String FESFPopUpMessageLabel = "FESFPopUpMessageLabel";
    public static final String FESFPopUpTitleLabel = "FESFPopUpTitleLabel";
    public static final String FESFPopUpRightButtonTitle = "FESFPopUpRightButtonTitle";

    public static final String FoodEntryPopUpMessageLabel = "FoodEntryPopUpMessageLabel";
    public static final String FoodEntryPopUpTitleLabel = "FoodEntryPopUpTitleLabel";
    public static final String FoodEntryPopUpRightButtonTitle = "FoodEntryPopUpRightButtonTitle";

    /**
     * FoodEntryGlucoseMeasurementAddNotePlaceholder is distinct from
     * GlucoseMeasurementAddNoteHerePlaceholder and MDEAddNotePlaceholder. All three are note
     * placeholders, each under its own key.
     */
    public static final String FoodEntryGlucoseMeasurementAddNotePlaceholder = "FoodEntryGlucoseMeasurementAddNotePlaceholder";

    /**
     * FillDiabetesSettingsNotificationTitleText and FillSettingsNotificationTitleText differ by
     * the word Diabetes. Either title can be shown with the shared message and buttons below.
     */
    public static final String FillDiabetesSettingsNotificationTitleText = "FillDiabetesSettingsNotificationTitleText";
    public static final String FillSettingsNotificationTitleText = "FillSettingsNotificationTitleText";
    public static final String FillSettingsNotificationMessageText = "FillSettingsNotificationMessageText";
    /**
     * The cancel and OK button keys use Btn, as in DatePicker, rather than Button. The exact
     * spelling matters for matching.
     */
    public static final String FillSettingsNotificationBtnCancelText = "FillSettingsNotificationBtnCancelText";
    public static final String FillSettingsNotificationBtnOKText = "FillSettingsNotificationBtnOKText";

    public static final String GetStartedNameHint = "GetStartedNameHint";

    public static final String GlucoseMeasurementViewTitle = "GlucoseMeasurementViewTitle";

    public static final String HVCViewInstructionTutorial = "HVCViewInstructionTutorial";

    /**
     * IPTitle and IPAlertTitle are separate from IPTitleLabelText further down, although all three
     * concern titles.
     */
    public static final String IPTitle = "IPTitle";
    public static final String IPAlertTitle = "IPAlertTitle";

    /**
     * The IsPhone keys read like yes-or-no settings, but each is a String key. Any flag value
     * comes from the entry it names.
     */
    public static final String IsPhoneEnabledForSignup = "IsPhoneEnabledForSignup";
    public static final String IsPhoneMandatoryForRegion = "IsPhoneMandatoryForRegion";
    public static final String IsPhoneMandatoryForSignup = "IsPhoneMandatoryForSignup";

    public static final String LSCGetStartedButtonTitle = "LSCGetStartedButtonTitle";

    //LVC - Facebook
    public static final String LVCFacebookMessageText = "LVCFacebookMessageText";
    /**
     * Four LVC Facebook keys: text, title, terms string and connect button. The missing spaces
     * around the equals sign on the last one change nothing.
     */
    public static final String LVCFacebookMessageTitle = "LVCFacebookMessageTitle";
    public static final String LVCFacebookMessageTermsString = "LVCFacebookMessageTermsString";
    public static final String LVCFacebookMessageConnectButtonText="LVCFacebookMessageConnectButtonText";

    /**
     * The value begins with the letters LVC, so a prefix search for LVC values returns this key
     * along with the LVC keys around it.
     */
    public static final String LVCheckUserExisting = "LVCheckUserExisting";

    public static final String LVCForgotPassLabel = "LVCForgotPassLabel";
    public static final String LVCMailHintLabel = "LVCMailHintLabel";

    /**
     * The credential-failure alert has a title key and a message key under the FEMM prefix. They
     * are independent of the generic AlertTitleFailed.
     */
    public static final String FEMMFatSecretCredentialsFailureAlertViewTitle = "FEMMFatSecretCredentialsFailureAlertViewTitle";
    public static final String FEMMFatSecretCredentialsFailureAlertViewMessage = "FEMMFatSecretCredentialsFailureAlertViewMessage";

    public static final String FEMMDarioTabControllerBackButtonTitle = "FEMMDarioTabControllerBackButtonTitle";
    /**
     * The six two-letter fields here each hold their own name in uppercase. They do not match any
     * lowercase field of the same letters.
     */
    public static final String FR ="FR";
    public static final String GB ="GB";
    public static final String HI ="HI";
    public static final String IL ="IL";
    public static final String IT ="IT";
    public static final String LO ="LO";

    /**
     * These insulin keys mix styles: Humalog_Lispro, the Insulin_Actraphane_HM series and the
     * Insuman series. Each value equals its field name except the 20_80 entry just below.
     */
    public static final String Humalog_Lispro =  "Humalog_Lispro";
    public static final String Insulin_Actraphane_HM_10_90 =  "Insulin_Actraphane_HM_10_90";
    /**
     * The value uses a slash, Insulin_Actraphane_HM_20/80, because a slash cannot appear in a Java
     * field name. Its neighbours 10_90, 30_70, 40_60 and 50_50 keep underscores in their values.
     */
    public static final String Insulin_Actraphane_HM_20_80 =  "Insulin_Actraphane_HM_20/80";
    public static final String Insulin_Actraphane_HM_30_70 =  "Insulin_Actraphane_HM_30_70";
    public static final String Insulin_Actraphane_HM_40_60 =  "Insulin_Actraphane_HM_40_60";
    public static final String Insulin_Actraphane_HM_50_50 =  "Insulin_Actraphane_HM_50_50";
    public static final String Insulin_Actrapid_HM =  "Insulin_Actrapid_HM";
    public static final String Insuman_COMB_15 =  "Insuman_COMB_15";
    public static final String Insuman_COMB_25 =  "Insuman_COMB_25";
    public static final String Insuman_COMB_50 =  "Insuman_COMB_50";
    /**
     * Insuman_RAPID and Insuman_rapid_short differ in case as well as in the suffix. They are two
     * separate keys.
     */
    public static final String Insuman_RAPID =  "Insuman_RAPID";
    public static final String Insuman_rapid_short =  "Insuman_rapid_short";
    /**
     * GlobalInsulinList is one key, not a list held in code. The list, if any, belongs to the
     * entry it resolves to.
     */
    public static final String GlobalInsulinList =  "GlobalInsulinList";

    public static final String HVCViewMeasurementProcess =  "HVCViewMeasurementProcess";
    public static final String HVCTourTitleLabel =  "HVCTourTitleLabel";

    /**
     * IPpercentOccurent starts with a lowercase p after IP, unlike most IP keys. The value keeps
     * that case.
     */
    public static final String IPpercentOccurent ="IPpercentOccurent";
    public static final String IPCloseButtonTitle ="IPCloseButtonTitle";
    public static final String IPTapToViewStatistics ="IPTapToViewStatistics";
    /**
     * IPNoLowMeasurements, IPOneLowMeasurements and IPTwoOrMoreLowMeasurements give three separate
     * keys for zero, one, and two or more low measurements. Choosing among them by count is left
     * to the caller.
     */
    public static final String IPLowCount ="IPLowCount";
    public static final String IPNoLowMeasurements ="IPNoLowMeasurements";
    public static final String IPOneLowMeasurements ="IPOneLowMeasurements";
    public static final String IPTwoOrMoreLowMeasurements ="IPTwoOrMoreLowMeasurements";

    /**
     * IPWeightGoalMessage2 is declared before IPWeightGoalMessage1. The numbers live only in the
     * values, so declaration order has no effect.
     */
    public static final String IPWeightGoalTitle ="IPWeightGoalTitle";
    public static final String IPWeightGoalActionButton ="IPWeightGoalActionButton";
    public static final String IPWeightGoalMessage2 ="IPWeightGoalMessage2";
    public static final String IPWeightGoalMessage1 ="IPWeightGoalMessage1";

    /**
     * The IPDiabetesProfile keys come in Title and Message pairs for blood, correction factor and
     * insulin ratio. Each pair shares everything but its last word.
     */
    public static final String IPDiabetesProfileBloodTitle ="IPDiabetesProfileBloodTitle";
    public static final String IPDiabetesProfileBloodMessage ="IPDiabetesProfileBloodMessage";
    public static final String IPDiabetesProfileCorrectionFactorTitle ="IPDiabetesProfileCorrectionFactorTitle";
    public static final String IPDiabetesProfileCorrectionFactorMessage ="IPDiabetesProfileCorrectionFactorMessage";
    public static final String IPDiabetesProfileInsulinRatioTitle ="IPDiabetesProfileInsulinRatioTitle";
    public static final String IPDiabetesProfileInsulinRatioMessage ="IPDiabetesProfileInsulinRatioMessage";

    public static final String IPDiabetesProfileUnitsTitle ="IPDiabetesProfileUnitsTitle";
    public static final String IPDiabetesProfileUnitsMessage ="IPDiabetesProfileUnitsMessage";

    /**
     * IPDiabetesProfileDiabetesTitle is declared here, while its message key
     * IPDiabetesProfileDiabetesMessage comes after the QDE pair. The two are still read as a pair
     * by name only.
     */
    public static final String IPDiabetesProfileDiabetesTitle ="IPDiabetesProfileDiabetesTitle";
    public static final String IPDiabetesProfileDIATitle ="IPDiabetesProfileDIATitle";
    public static final String IPDiabetesProfileDIAMessage ="IPDiabetesProfileDIAMessage";

    /**
     * The ExtendedCarbs combo-info pair sits among the diabetes-profile keys. Its IP prefix marks
     * it as part of the same group of title-and-message keys.
     */
    public static final String IPExtendedCarbsComboInfoTitle ="IPExtendedCarbsComboInfoTitle";
    public static final String IPExtendedCarbsComboInfoMessage ="IPExtendedCarbsComboInfoMessage";

    public static final String IPDiabetesProfileDailyDoseTitle ="IPDiabetesProfileDailyDoseTitle";
    public static final String IPDiabetesProfileDailyDoseMessage ="IPDiabetesProfileDailyDoseMessage";
    /**
     * The IPQDE pair adds an insulin title and message. QDE is kept as written in both values.
     */
    public static final String IPQDEInsulinTitle ="IPQDEInsulinTitle";
    public static final String IPQDEInsulinMessage ="IPQDEInsulinMessage";
    public static final String IPDiabetesProfileDiabetesMessage ="IPDiabetesProfileDiabetesMessage";

    /**
     * Three more IP title-and-message pairs follow, for oral medications, exercise profile help
     * and measurement. Each key is separate from the others.
     */
    public static final String IPOralMedicationsTitle ="IPOralMedicationsTitle";
    public static final String IPOralMedicationsMessage ="IPOralMedicationsMessage";

    public static final String IPExerciseProfileHelpTitle ="IPExerciseProfileHelpTitle";
    public static final String IPExerciseProfileHelpMessage ="IPExerciseProfileHelpMessage";

    public static final String IPMeasurementTitle ="IPMeasurementTitle";
    public static final String IPMeasurementMessage ="IPMeasurementMessage";
    /**
     * The extra spaces before the literal change nothing; the value is IPAlertShowAll.
     */
    public static final String IPAlertShowAll =    "IPAlertShowAll";

    /**
     * Four pages, numbered 0 to 3, each with a Big and a Small key, for eight keys in all. For
     * example, page 2 uses LSCBigTextPage2 and LSCSmallTextPage2.
     */
    public static final String LSCBigTextPage0 = "LSCBigTextPage0";
    public static final String LSCSmallTextPage0 = "LSCSmallTextPage0";
    public static final String LSCBigTextPage1 = "LSCBigTextPage1";
    public static final String LSCSmallTextPage1 = "LSCSmallTextPage1";
    public static final String LSCBigTextPage2 = "LSCBigTextPage2";
    public static final String LSCSmallTextPage2 = "LSCSmallTextPage2";
    public static final String LSCBigTextPage3 = "LSCBigTextPage3";
    public static final String LSCSmallTextPage3 = "LSCSmallTextPage3";

    public static final String HeaderShareScreenMessageText = "HeaderShareScreenMessageText";;
    public static final String HeaderShareScreenMessageLink = "HeaderShareScreenMessageLink";

    /**
     * The welcome items are numbered 1 to 5, while the LSC page keys above start at 0. Code that
     * builds these names from an index has to use the matching base.
     */
    public static final String LSCWelcomeItem1 = "LSCWelcomeItem1";
    public static final String LSCWelcomeItem2 = "LSCWelcomeItem2";
    public static final String LSCWelcomeItem3 = "LSCWelcomeItem3";
    public static final String LSCWelcomeItem4 = "LSCWelcomeItem4";
    public static final String LSCWelcomeItem5 = "LSCWelcomeItem5";
    public static final String LSCWelcomeActionLink = "LSCWelcomeActionLink";
    /**
     * LSCWelcomeActionLink and LSCIDontHaveMeter complete the LSC welcome keys. They carry no
     * number.
     */
    public static final String LSCIDontHaveMeter = "LSCIDontHaveMeter";

    /**
     * LVEmailLabel and the four LVDisclaimerAlert keys, Title, Message, ConfirmButtonTitle and
     * CancelButtonTitle, each equal their names.
     */
    public static final String LVEmailLabel = "LVEmailLabel";
    public static final String LVDisclaimerAlertTitle = "LVDisclaimerAlertTitle";
    public static final String LVDisclaimerAlertMessage = "LVDisclaimerAlertMessage";
    public static final String LVDisclaimerAlertConfirmButtonTitle = "LVDisclaimerAlertConfirmButtonTitle";
    public static final String LVDisclaimerAlertCancelButtonTitle = "LVDisclaimerAlertCancelButtonTitle";
    /**
     * The button keys LVCForgotPassButtonTitle, LVContactUsButtonTitle and LVBackButtonTitle are
     * written without spaces around the equals sign. Formatting has no effect on the values.
     */
    public static final String LVCreateNewAccountButtonTitle = "LVCreateNewAccountButtonTitle";
    public static final String LVCForgotPassButtonTitle="LVCForgotPassButtonTitle";
    public static final String LVContactUsButtonTitle="LVContactUsButtonTitle";
    public static final String LVBackButtonTitle="LVBackButtonTitle";
    /**
     * LVConnetingWithFacebook keeps the spelling Conneting in its value, so the stored entry must
     * match that exact spelling.
     */
    public static final String LVConnetingWithFacebook = "LVConnetingWithFacebook";
    /**
     * LVCForgotPassMessage and LVCForgotPassMailMessage differ by Mail, giving two separate
     * forgot-password texts.
     */
    public static final String LVCForgotPassMessage = "LVCForgotPassMessage";
    public static final String LVCForgotPassMailMessage = "LVCForgotPassMailMessage";

    /**
     * InboxTitle and InboxValidToTitle are written without spaces around the equals sign. The
     * values are the plain names.
     */
    public static final String InboxTitle="InboxTitle";
    public static final String InboxValidToTitle="InboxValidToTitle";

    /**
     * The EventDeleteOptions keys follow the pattern of an event name followed by
     * EventDeleteOptions. For example, GlucoseMeasurement plus EventDeleteOptions equals the value
     * below, as do CarbsConsumptionEventDeleteOptions and CaloriesBurntEventDeleteOptions above.
     */
    public static final String InsulinIntakeEventDeleteOptions="InsulinIntakeEventDeleteOptions";
    public static final String GlucoseMeasurementEventDeleteOptions="GlucoseMeasurementEventDeleteOptions";
    /**
     * Three meal-reference keys, None, Before and After, are separate from Beforemeal and
     * Aftermeal above. Each screen uses its own set.
     */
    public static final String GlucoseMeasurementMealReferenceNone = "GlucoseMeasurementMealReferenceNone";
    public static final String GlucoseMeasurementMealReferenceBefore = "GlucoseMeasurementMealReferenceBefore";
    public static final String GlucoseMeasurementMealReferenceAfter = "GlucoseMeasurementMealReferenceAfter";

    /**
     * Three cell-title keys for the meal, value and time-data cells of a glucose measurement.
     */
    public static final String GlucoseMeasurementMealCellTitle = "GlucoseMeasurementMealCellTitle";
    public static final String GlucoseMeasurementValueCellTitle = "GlucoseMeasurementValueCellTitle";
    public static final String GlucoseMeasurementTimeDataCellTitle = "GlucoseMeasurementTimeDataCellTitle";

    /**
     * Three default-note keys and an add-note placeholder. The default notes are separate values
     * from the mood: and meal: values near the end.
     */
    public static final String GlucoseMeasurementFeelingSickDefaultNote = "GlucoseMeasurementFeelingSickDefaultNote";
    public static final String GlucoseMeasurementIFeelGoodDefaultNote = "GlucoseMeasurementIFeelGoodDefaultNote";
    public static final String GlucoseMeasurementIFeelStressedDefaultNote = "GlucoseMeasurementIFeelStressedDefaultNote";
    public static final String GlucoseMeasurementAddNoteHerePlaceholder = "GlucoseMeasurementAddNoteHerePlaceholder";

    /**
     * IMToday and IMYesterday are separate from EventLogViewControllerTodayTitle. The two tab keys
     * name messages and notifications.
     */
    public static final String IMToday= "IMToday";
    public static final String IMYesterday= "IMYesterday";
    public static final String IMMessagesTab= "IMMessagesTab";
    public static final String IMNotificationsTab= "IMNotificationsTab";

    /**
     * ICVisibilityFlag is a String key, not a boolean. Any visibility setting comes from the entry
     * it names.
     */
    public static final String ICVisibilityFlag="ICVisibilityFlag";

    public static final String ICNavigationTitle="ICNavigationTitle";

    /**
     * Three IC title keys for blood glucose, target blood glucose and carbs. They are distinct
     * from the DP and DPC blood-glucose keys.
     */
    public static final String ICBloodGlucoseTitle="ICBloodGlucoseTitle";
    public static final String ICTargetBloodGlucoseTitle="ICTargetBloodGlucoseTitle";
    public static final String ICCarbsTitle="ICCarbsTitle";

    public static final String ICAcceptSuggestedDosageButtonTitle="ICAcceptSuggestedDosageButtonTitle";
    public static final String ICInfoTitle="ICInfoTitle";
    public static final String ICInfoMessage="ICInfoMessage";
    /**
     * The IC warning-title keys are declared in the order fourth, third, fifth, with the
     * high-carbs message between them. The ordinal lives in each value, so the declaration order
     * has no effect.
     */
    public static final String ICFourthWarningTitleLabel="ICFourthWarningTitleLabel";
    public static final String ICHiCarbsWarningMessage="ICHiCarbsWarningMessage";
    public static final String ICThirdWarningTitleLabel="ICThirdWarningTitleLabel";
    /**
     * The space before the semicolon changes nothing; the value is ICFifthWarningTitleLabel.
     */
    public static final String ICFifthWarningTitleLabel="ICFifthWarningTitleLabel" ;

    /**
     * ICPopupSugDosText is separate from DisableICPopupSuggestedDosage, although both concern the
     * same pop-up. One names text, the other names a setting.
     */
    public static final String ICPopupSugDosText="ICPopupSugDosText";

    /**
     * Fourteen FD nutrient-title keys run to FDVitaminCTitle. FDPolyunSaturatedFatTitle has a
     * capital S in the middle, and the value keeps that case.
     */
    public static final String FDMonounsaturatedFatTitle = "FDMonounsaturatedFatTitle";
    public static final String FDPolyunSaturatedFatTitle = "FDPolyunSaturatedFatTitle";
    public static final String FDNutritionTransFatTitle = "FDNutritionTransFatTitle";
    public static final String FDSaturatedFatTitle = "FDSaturatedFatTitle";
    public static final String FDCalciumTitle = "FDCalciumTitle";
    public static final String FDCholesterolTitle = "FDCholesterolTitle";
    public static final String FDFiberTitle = "FDFiberTitle";
    public static final String FDIronTitle = "FDIronTitle";
    public static final String FDPotassiumTitle = "FDPotassiumTitle";
    public static final String FDProteinTitle = "FDProteinTitle";
    public static final String FDSodiumTitle = "FDSodiumTitle";
    public static final String FDSugarTitle = "FDSugarTitle";
    public static final String FDVitaminATitle = "FDVitaminATitle";
    public static final String FDVitaminCTitle = "FDVitaminCTitle";

    /**
     * IPTitleLabelText is another title key with the IP prefix. It is distinct from IPTitle and
     * IPAlertTitle.
     */
    public static final String IPTitleLabelText= "IPTitleLabelText";

    public static final String GTDefaultPopupMessageLabel= "GTDefaultPopupMessageLabel";
    /**
     * Four ICUnfilledSettingsAlertView keys: Title, Message, CancelButton and ShowSettingsButton.
     * They parallel the two ADE keys above but carry different values.
     */
    public static final String ICUnfilledSettingsAlertViewTitle = "ICUnfilledSettingsAlertViewTitle";
    public static final String ICUnfilledSettingsAlertViewMessage = "ICUnfilledSettingsAlertViewMessage";
    public static final String ICUnfilledSettingsAlertViewCancelButton = "ICUnfilledSettingsAlertViewCancelButton";
    public static final String ICUnfilledSettingsAlertViewShowSettingsButton = "ICUnfilledSettingsAlertViewShowSettingsButton";
    /**
     * Three ICTermsAndFormula keys: Title, Message and CancelButton. There is no confirm key in
     * this set, so the alert's other actions take their text from elsewhere.
     */
    public static final String ICTermsAndFormulaAlertViewTitle = "ICTermsAndFormulaAlertViewTitle";
    public static final String ICTermsAndFormulaAlertViewMessage = "ICTermsAndFormulaAlertViewMessage";
    public static final String ICTermsAndFormulaAlertViewCancelButton = "ICTermsAndFormulaAlertViewCancelButton";

    // Public string constants that serve as localization keys, each holding its own name as its value
    // (LogbookAvg's value ends with a period).

    /**
     LVEmergencyAlertTitle
     **/
    public static final String LVEmergencyAlertTitle = "LVEmergencyAlertTitle";

    /**
     LVEmergencyAlertMessage
     **/
    public static final String LVEmergencyAlertMessage = "LVEmergencyAlertMessage";

    /**
     LVEmergencyAlertCancelButtonTitle
     **/
    public static final String LVEmergencyAlertCancelButtonTitle = "LVEmergencyAlertCancelButtonTitle";

    /**
     LVEmergencyAlertConfirmButtonTitle
     **/
    public static final String LVEmergencyAlertConfirmButtonTitle = "LVEmergencyAlertConfirmButtonTitle";

    /**
     LVEmergencyModeButtonTitle
     **/
    public static final String LVEmergencyModeButtonTitle = "LVEmergencyModeButtonTitle";

    /**
     LVErorrBtnTitleRecoveryPasswordEmailIsNotValid
     **/
    public static final String LVErorrBtnTitleRecoveryPasswordEmailIsNotValid = "LVErorrBtnTitleRecoveryPasswordEmailIsNotValid";

    /**
     LVErorrTextRecoveryPasswordEmailIsNotValid
     **/
    public static final String LVErorrTextRecoveryPasswordEmailIsNotValid = "LVErorrTextRecoveryPasswordEmailIsNotValid";

    /**
     LVErorrViewTitleRecoveryPasswordEmailIsNotValid
     **/
    public static final String LVErorrViewTitleRecoveryPasswordEmailIsNotValid = "LVErorrViewTitleRecoveryPasswordEmailIsNotValid";

    /**
     LVErrorAlertViewDefaultErrorMessageTitle
     **/
    public static final String LVErrorAlertViewDefaultErrorMessageTitle = "LVErrorAlertViewDefaultErrorMessageTitle";

    /**
     LVErrorAlertViewEmptyEmailTextFieldErrorMessage
     **/
    public static final String LVErrorAlertViewEmptyEmailTextFieldErrorMessage = "LVErrorAlertViewEmptyEmailTextFieldErrorMessage";

    /**
     LVErrorAlertViewEmptyPasswordTextFieldErrorMessage
     **/
    public static final String LVErrorAlertViewEmptyPasswordTextFieldErrorMessage = "LVErrorAlertViewEmptyPasswordTextFieldErrorMessage";

    /**
     LVErrorAlertViewIncorrectEmailErrorMessage
     **/
    public static final String LVErrorAlertViewIncorrectEmailErrorMessage = "LVErrorAlertViewIncorrectEmailErrorMessage";

    /**
     LVErrorAlertViewInternetConnectionErrorMessageTitle
     **/
    public static final String LVErrorAlertViewInternetConnectionErrorMessageTitle = "LVErrorAlertViewInternetConnectionErrorMessageTitle";

    /**
     LVErrorAlertViewOKButtonTitle
     **/
    public static final String LVErrorAlertViewOKButtonTitle = "LVErrorAlertViewOKButtonTitle";

    /**
     LVErrorAlertViewTitle
     **/
    public static final String LVErrorAlertViewTitle = "LVErrorAlertViewTitle";

    /**
     LVErrorEmailConfirmationCodeIsNotEqualAlertViewMessage
     **/
    public static final String LVErrorEmailConfirmationCodeIsNotEqualAlertViewMessage = "LVErrorEmailConfirmationCodeIsNotEqualAlertViewMessage";

    /**
     LVFacebookMessage
     **/
    public static final String LVFacebookMessage = "LVFacebookMessage";

    /**
     LVFacebookTitle
     **/
    public static final String LVFacebookTitle = "LVFacebookTitle";

    /**
     LVForgotPasswordButtonTitle
     **/
    public static final String LVForgotPasswordButtonTitle = "LVForgotPasswordButtonTitle";

    /**
     LVLogOutProgressTitle
     **/
    public static final String LVLogOutProgressTitle = "LVLogOutProgressTitle";

    /**
     LVLoginButtonTitle
     **/
    public static final String LVLoginButtonTitle = "LVLoginButtonTitle";

    /**
     LVLoginProgressTitle
     **/
    public static final String LVLoginProgressTitle = "LVLoginProgressTitle";

    /**
     LVLoginTitle
     **/
    public static final String LVLoginTitle = "LVLoginTitle";

    /**
     LVLoginTitle (Upper Case)
     **/
    public static final String LVLoginTitleUpperCase = "LVLoginTitleUpperCase";

    /**
     LVPasswordLabel
     **/
    public static final String LVPasswordLabel = "LVPasswordLabel";

    /**
     LVPasswordRecoveryFailedAlertViewText
     **/
    public static final String LVPasswordRecoveryFailedAlertViewText = "LVPasswordRecoveryFailedAlertViewText";

    /**
     LVPasswordRecoveryFailedAlertViewTextUserNotFound
     **/
    public static final String LVPasswordRecoveryFailedAlertViewTextUserNotFound = "LVPasswordRecoveryFailedAlertViewTextUserNotFound";

    /**
     LVPasswordRecoveryStartedAlertViewText
     **/
    public static final String LVPasswordRecoveryStartedAlertViewText = "LVPasswordRecoveryStartedAlertViewText";

    /**
     LVPasswordRecoveryStartedAlertViewTitle
     **/
    public static final String LVPasswordRecoveryStartedAlertViewTitle = "LVPasswordRecoveryStartedAlertViewTitle";

    /**
     LVSignUpButtonTitle
     **/
    public static final String LVSignUpButtonTitle = "LVSignUpButtonTitle";

    /**
     LVSignUpTitle
     **/
    public static final String LVSignUpTitle = "LVSignUpTitle";

    /**
     LVSignUpTitle (Upper Case)
     **/
    public static final String LVSignUpTitleUpperCase = "LVSignUpTitleUpperCase";

    /**
     Lantus Glargin
     **/
    public static final String Lantus_Glargin = "Lantus_Glargin";

    /**
     LocalizationUpdateCancelButtonTitle
     **/
    public static final String LocalizationUpdateCancelButtonTitle = "LocalizationUpdateCancelButtonTitle";

    /**
     LocalizationUpdateDoneButtonTitle
     **/
    public static final String LocalizationUpdateDoneButtonTitle = "LocalizationUpdateDoneButtonTitle";

    /**
     LocalizationUpdateFirstStageTitle
     **/
    public static final String LocalizationUpdateFirstStageTitle = "LocalizationUpdateFirstStageTitle";

    /**
     LocalizationUpdateMessageOKButtonTitle
     **/
    public static final String LocalizationUpdateMessageOKButtonTitle = "LocalizationUpdateMessageOKButtonTitle";

    /**
     LocalizationUpdateMessageTitleError
     **/
    public static final String LocalizationUpdateMessageTitleError = "LocalizationUpdateMessageTitleError";

    /**
     LocalizationUpdateScreenTitle
     **/
    public static final String LocalizationUpdateScreenTitle = "LocalizationUpdateScreenTitle";

    /**
     LocalizationUpdateSecondStageTitle
     **/
    public static final String LocalizationUpdateSecondStageTitle = "LocalizationUpdateSecondStageTitle";

    /**
     LocalizationUpdateThirdStageTitle
     **/
    public static final String LocalizationUpdateThirdStageTitle = "LocalizationUpdateThirdStageTitle";

    /**
     LogInMailPlacehorder
     **/
    public static final String LogInMailPlacehorder = "LogInMailPlacehorder";

    /**
     LogInPasswordPlacehorder
     **/
    public static final String LogInPasswordPlacehorder = "LogInPasswordPlacehorder";

    /**
     LogbookAvg.
     **/
    public static final String LogbookAvg = "LogbookAvg.";

    /**
     LogbookChart
     **/
    public static final String LogbookChart = "LogbookChart";

    /**
     LogbookDeleteGMEvent
     **/
    public static final String LogbookDeleteGMEvent = "LogbookDeleteGMEvent";

    /**
     LogbookLast14days
     **/
    public static final String LogbookLast14days = "LogbookLast14days";

    /**
     LogbookLast3days
     **/
    public static final String LogbookLast3days = "LogbookLast3days";

    /**
     LogbookLast7days
     **/
    public static final String LogbookLast7days = "LogbookLast7days";

    /**
     LogbookList
     **/
    public static final String LogbookList = "LogbookList";

    /**
     LogbookMealAll
     **/
    public static final String LogbookMealAll = "LogbookMealAll";

    /**
     LogbookMealBedtime
     **/
    public static final String LogbookMealBedtime = "LogbookMealBedtime";

    /**
     LogbookMealFasting
     **/
    public static final String LogbookMealFasting = "LogbookMealFasting";

    /**
     LogbookMealNoRef
     **/
    public static final String LogbookMealNoRef = "LogbookMealNoRef";

    /**
     LogbookMealPost
     **/
    public static final String LogbookMealPost = "LogbookMealPost";

    /**
     LogbookMealPre
     **/
    public static final String LogbookMealPre = "LogbookMealPre";

    /**
     LogbookSingleDay
     **/
    public static final String LogbookSingleDay = "LogbookSingleDay";

    /**
     LogbookTimeline
     **/
    public static final String LogbookTimeline = "LogbookTimeline";

    /**
     Note title
     **/
    public static final String LogbookTransactionCellNoteTitle = "LogbookTransactionCellNoteTitle";


    /**
     News Page URL
     **/
    public static final String MASNewsPageURL = "MASNewsPageURL";

    /**
     Order Products URL
     **/
    public static final String MASOrderFormURL = "MASOrderFormURL";

    /**
     Order Products URL Test
     **/
    public static final String MASOrderFormURL_TEST = "MASOrderFormURL_TEST";

    /**
     myCharts Average BG Label
     **/
    public static final String MCAvgBGLabel = "MCAvgBGLabel";

    /**
     myCharts Hey Label
     **/
    public static final String MCHeyLabel = "MCHeyLabel";

    /**
     myCharts Hypers Label
     **/
    public static final String MCHypersLabel = "MCHypersLabel";

    /**
     myCharts Hypos Label
     **/
    public static final String MCHyposLabel = "MCHyposLabel";

    /**
     myCharts Last 24 Hours Label
     **/
    public static final String MCLast24HoursLabel = "MCLast24HoursLabel";

    /**
     myCharts Last 30 Days Label
     **/
    public static final String MCLast30DaysLabel = "MCLast30DaysLabel";

    /**
     myCharts Last 7 Days Label
     **/
    public static final String MCLast7DaysLabel = "MCLast7DaysLabel";

    /**
     myCharts Last 90 Days Label
     **/
    public static final String MCLast90DaysLabel = "MCLast90DaysLabel";

    /**
     myCharts Last Max Label
     **/
    public static final String MCLastMaxLabel = "MCLastMaxLabel";

    /**
     myCharts Last Measure Label
     **/
    public static final String MCLastMeasureLabel = "MCLastMeasureLabel";

    /**
     myCharts Measurements Label
     **/
    public static final String MCMeasurementsLabel = "MCMeasurementsLabel";

    /**
     Medication Edit Add Dosage Cell Title
     **/
    public static final String MDEAddMedicationDosageCellTitle = "MDEAddMedicationDosageCellTitle";

    /**
     Medication Edit Add Main Title
     **/
    public static final String MDEAddMedicationMainTitle = "MDEAddMedicationMainTitle";

    /**
     Medication Edit Add Time & Data Cell Title
     **/
    public static final String MDEAddMedicationTimeDataCellTitle = "MDEAddMedicationTimeDataCellTitle";

    /**
     Medication Edit Add Type Cell  (Default Value) Title
     **/
    public static final String MDEAddMedicationTypeCellDefaultValueTitle = "MDEAddMedicationTypeCellDefaultValueTitle";

    /**
     Medication Edit Add Type Cell Title
     **/

    public static final String MDEAddMedicationTypeCellTitle = "MDEAddMedicationTypeCellTitle";

    /**
     Medication Edit Add Note Placeholder
     **/
    public static final String MDEAddNotePlaceholder = "MDEAddNotePlaceholder";

    /**
     Air Bubble Label
     **/
    public static final String MDEAirBubbleLabel = "MDEAirBubbleLabel";

    /**
     Change Infusion Type Label
     **/
    public static final String MDEChangeInfusionTypeLabel = "MDEChangeInfusionTypeLabel";

    /**
     Combined Title Label
     **/
    public static final String MDECombinedTitleLabel = "MDECombinedTitleLabel";

    /**
     Actrapid Insulin Label
     **/
    public static final String MDEInsulinTypeActrapidLabel = "MDEInsulinTypeActrapidLabel";

    /**
     Apidra Insulin  Label
     **/
    public static final String MDEInsulinTypeApidraLabel = "MDEInsulinTypeApidraLabel";

    /**
     Type 1 Insulin  Label
     **/
    public static final String MDEInsulinTypeDELabel1 = "MDEInsulinTypeDELabel1";

    /**
     Type 10 Insulin  Label
     **/
    public static final String MDEInsulinTypeDELabel10 = "MDEInsulinTypeDELabel10";

    /**
     Type 11 Insulin  Label
     **/
    public static final String MDEInsulinTypeDELabel11 = "MDEInsulinTypeDELabel11";

    /**
     Type 12 Insulin  Label
     **/
    public static final String MDEInsulinTypeDELabel12 = "MDEInsulinTypeDELabel12";

    /**
     Type 13 Insulin  Label
     **/
    public static final String MDEInsulinTypeDELabel13 = "MDEInsulinTypeDELabel13";

    /**
     Type 14 Insulin  Label

     **/
    public static final String MDEInsulinTypeDELabel14 = "MDEInsulinTypeDELabel14";

    /**
     Type 15 Insulin  Label
     **/
    public static final String MDEInsulinTypeDELabel15 = "MDEInsulinTypeDELabel15";

    /**
     Type 16 Insulin  Label
     **/
    public static final String MDEInsulinTypeDELabel16 = "MDEInsulinTypeDELabel16";

    /**
     Type 17 Insulin  Label
     **/
    public static final String MDEInsulinTypeDELabel17 = "MDEInsulinTypeDELabel17";

    /**
     Type 18 Insulin  Label
     **/
    public static final String MDEInsulinTypeDELabel18 = "MDEInsulinTypeDELabel18";

    /**
     Type 2 Insulin  Label
     **/
    public static final String MDEInsulinTypeDELabel2 = "MDEInsulinTypeDELabel2";

    /**
     Type 3 Insulin  Label
     **/
    public static final String MDEInsulinTypeDELabel3 = "MDEInsulinTypeDELabel3";

    /**
     Type 4 Insulin  Label
     **/
    public static final String MDEInsulinTypeDELabel4 = "MDEInsulinTypeDELabel4";

    /**
     Type 5 Insulin  Label
     **/
    public static final String MDEInsulinTypeDELabel5 = "MDEInsulinTypeDELabel5";

    /**
     Type 6 Insulin  Label
     **/
    public static final String MDEInsulinTypeDELabel6 = "MDEInsulinTypeDELabel6";

    /**
     Type 7 Insulin  Label
     **/
    public static final String MDEInsulinTypeDELabel7 = "MDEInsulinTypeDELabel7";

    /**
     Type 8 Insulin  Label
     **/
    public static final String MDEInsulinTypeDELabel8 = "MDEInsulinTypeDELabel8";

    /**
     Type 9 Insulin  Label
     **/
    public static final String MDEInsulinTypeDELabel9 = "MDEInsulinTypeDELabel9";

    /**
     Humalog Mix 25 Insulin  Label
     **/
    public static final String MDEInsulinTypeHumalogMix25Label = "MDEInsulinTypeHumalogMix25Label";

    /**
     Humalog Insulin  Label
     **/
    public static final String MDEInsulinTypeHumalogLabel = "MDEInsulinTypeHumalogLabel";

    /**
     Humulin Insulin  Label
     **/
    public static final String MDEInsulinTypeHumulinLabel = "MDEInsulinTypeHumulinLabel";

    /**
     Lantus Insulin  Label
     **/
    public static final String MDEInsulinTypeLantusLabel = "MDEInsulinTypeLantusLabel";

    /**
     Levemir Insulin Label
     **/
    public static final String MDEInsulinTypeLevemirLabel = "MDEInsulinTypeLevemirLabel";

    /**
     Novo Mix 30 Insulin  Label
     **/
    public static final String MDEInsulinTypeNovoMix30Label = "MDEInsulinTypeNovoMix30Label";

    /**
     Novo Mix 50 Insulin  Label
     **/
    public static final String MDEInsulinTypeNovoMix50Label = "MDEInsulinTypeNovoMix50Label";

    /**
     Novo Mix 70 Insulin  Label
     **/
    public static final String MDEInsulinTypeNovoMix70Label = "MDEInsulinTypeNovoMix70Label";

    /**
     Novo Rapid Insulin Label
     **/
    public static final String MDEInsulinTypeNovoRapidLabel = "MDEInsulinTypeNovoRapidLabel";

    /**
     Other Type Insulin  Label
     **/
    public static final String MDEInsulinTypeOtherLabel = "MDEInsulinTypeOtherLabel";

    /**
     Regular Insulin  Label
     **/
    public static final String MDEInsulinTypeRegularLaebl = "MDEInsulinTypeRegularLaebl";

    /**
     Long Term Title Label
     **/
    public static final String MDELongTermTitleLabel = "MDELongTermTitleLabel";

    /**
     Pop Up Message Label
     **/
    public static final String MDEPopUpMessageLabel = "MDEPopUpMessageLabel";

    /**
     Pop Up Message Right Button Title
     **/
    public static final String MDEPopUpRightButtonTitle = "MDEPopUpRightButtonTitle";

    /**
     Pop Up Title Label
     **/
    public static final String MDEPopUpTitleLabel = "MDEPopUpTitleLabel";

    /**
     Select Insulin Type Main Title
     **/
    public static final String MDESelectInsulinTypeMainTitle = "MDESelectInsulinTypeMainTitle";

    /**
     Short Term Title Label
     **/
    public static final String MDEShortTermTitleLabel = "MDEShortTermTitleLabel";

    /**
     Switched Insulin Type Label
     **/
    public static final String MDESwitchedInsulinTypeLabel = "MDESwitchedInsulinTypeLabel";

    /**
     Term Title Label 1
     **/
    public static final String MDETermTitleLabel1 = "MDETermTitleLabel1";

    /**
     Term Title Label 2
     **/
    public static final String MDETermTitleLabel2 = "MDETermTitleLabel2";

    /**
     Term Title Label 3
     **/
    public static final String MDETermTitleLabel3 = "MDETermTitleLabel3";

    /**
     Term Title Label 4
     **/
    public static final String MDETermTitleLabel4 = "MDETermTitleLabel4";

    /**
     METValues
     **/
    public static final String METValues = "METValues";

    /**
     Manage Data Last  7 Days
     **/
    public static final String MMLast7Days = "MMLast7Days";

    /**
     Manage Data Last  7 Days Alert Message
     **/
    public static final String MMLast7DaysAlertMessage = "MMLast7DaysAlertMessage";

    /**
     Manage Data Mebership Title
     **/
    public static final String MMMebershipTitle = "MMMebershipTitle";

    /**
     Manage Data Set Diabetes Profile
     **/
    public static final String MMSetDiabetesProfile = "MMSetDiabetesProfile";

    /**
     Manage Data Set Goals Button Title
     **/
    public static final String MMSetGoals = "MMSetGoals";

    /**
     Manage Data Hypoglycaemia Contact Button Title
     **/
    public static final String MMSetHypoContact = "MMSetHypoContact";

    /**
     Manage Data Set Personal Information Section Title
     **/
    public static final String MMSetPersonalInformation = "MMSetPersonalInformation";

    /**
     Manage Data Set Target Weight
     **/
    public static final String MMSetTargetWeight = "MMSetTargetWeight";

    /**
     Manage Data Strips Remaining
     **/
    public static final String MMStripsRemaining = "MMStripsRemaining";

    /**
     Manage Data Take First Measure Button Title
     **/
    public static final String MMTakeFirstMeasure = "MMTakeFirstMeasure";

    /**
     Manage Data Weekly Content
     **/
    public static final String MMWeeklyContent = "MMWeeklyContent";

    /**
     Manage Data Your Profile
     **/
    public static final String MMYourProfile = "MMYourProfile";

    /**
     First Time Video Annotation 1
     **/
    public static final String MTVCAnnotation1 = "MTVCAnnotation1";

    /**
     First Time Video Annotation 2
     **/
    public static final String MTVCAnnotation2 = "MTVCAnnotation2";

    /**
     First Time Video Annotation 3
     **/
    public static final String MTVCAnnotation3 = "MTVCAnnotation3";

    /**
     First Time Video Annotation 4
     **/
    public static final String MTVCAnnotation4 = "MTVCAnnotation4";

    /**
     First Time Video Annotation 5
     **/
    public static final String MTVCAnnotation5 = "MTVCAnnotation5";

    /**
     First Time Video Annotation 6
     **/
    public static final String MTVCAnnotation6 = "MTVCAnnotation6";

    /**
     First Time Video Annotation 7
     **/
    public static final String MTVCAnnotation7 = "MTVCAnnotation7";

    /**
     First Time Video Annotation 8
     **/
    public static final String MTVCAnnotation8 = "MTVCAnnotation8";

    /**
     First Time Video Annotation 9
     **/
    public static final String MTVCAnnotation9 = "MTVCAnnotation9";

    /**
     First Time Video Show Tutorial Button
     **/
    public static final String MTVCAppTutorialButtonTitle = "MTVCAppTutorialButtonTitle";

    /**
     First Time Video Next Slide Button Title
     **/
    public static final String MTVCNextSlideButtonTitle = "MTVCNextSlideButtonTitle";

    /**
     First Time Video Previous Slide Button Title
     **/
    public static final String MTVCPreviousSlideButtonTitle = "MTVCPreviousSlideButtonTitle";

    /**
     First Time Video Title 1
     **/
    public static final String MTVCTitle1 = "MTVCTitle1";

    /**
     First Time Video Title 2
     **/
    public static final String MTVCTitle2 = "MTVCTitle2";

    /**
     First Time Video Title 3
     **/
    public static final String MTVCTitle3 = "MTVCTitle3";

    /**
     First Time Video Title 4
     **/
    public static final String MTVCTitle4 = "MTVCTitle4";

    /**
     First Time Video Title 5
     **/
    public static final String MTVCTitle5 = "MTVCTitle5";

    /**
     First Time Video Title 6
     **/
    public static final String MTVCTitle6 = "MTVCTitle6";

    /**
     First Time Video Title 7
     **/
    public static final String MTVCTitle7 = "MTVCTitle7";

    /**
     First Time Video Title 8
     **/
    public static final String MTVCTitle8 = "MTVCTitle8";

    /**
     First Time Video Title 9
     **/
    public static final String MTVCTitle9 = "MTVCTitle9";

    /**
     Alert Add New Emergency Event Cancel Button
     **/
    public static final String MVAddEmergencyEventAlertCancelButton = "MVAddEmergencyEventAlertCancelButton";

    /**
     Alert Add New Emergency Event Confirm Button
     **/
    public static final String MVAddEmergencyEventAlertConfirmButton = "MVAddEmergencyEventAlertConfirmButton";

    /**
     Alert Add New Emergency Event Message
     **/
    public static final String MVAddEmergencyEventAlertMessage = "MVAddEmergencyEventAlertMessage";

    /**
     Alert Add New Emergency Event Title
     **/
    public static final String MVAddEmergencyEventAlertTitle = "MVAddEmergencyEventAlertTitle";

    /**
     An Entry Message
     **/
    public static final String MVCAnEntryMessage = "MVCAnEntryMessage";

    /**
     For Period Label
     **/
    public static final String MVCForPeriodLabel = "MVCForPeriodLabel";

    /**
     In Range Label
     **/
    public static final String MVCInRangeLabel = "MVCInRangeLabel";

    /**
     No Data Label
     **/
    public static final String MVCNoDataLabel = "MVCNoDataLabel";

    /**
     Volume limitation link
     **/
    public static final String MVCVolumeLimitationLink = "MVCVolumeLimitationLink";

    /**
     Volume limitation message
     **/
    public static final String MVCVolumeLimitationMessage = "MVCVolumeLimitationMessage";

    /**
     With Meal For Period Label
     **/
    public static final String MVCWithMealForPeriodLabel = "MVCWithMealForPeriodLabel";

    /**
     Cancel Message Send
     **/
    public static final String MVCancelMessageSendAlertMessage = "MVCancelMessageSendAlertMessage";

    /**
     Cancel Message Send
     **/
    public static final String MVCancelMessageSendAlertTitle = "MVCancelMessageSendAlertTitle";

    /**
     Cancel Message Send Cancel Button
     **/
    public static final String MVCancelMessageSendCancelButton = "MVCancelMessageSendCancelButton";

    /**
     Cancel Message Send Confirm Button
     **/
    public static final String MVCancelMessageSendConfirmButton = "MVCancelMessageSendConfirmButton";

    /**
     Delete Event Alert Body
     **/
    public static final String MVDeleteEventAlertBody = "MVDeleteEventAlertBody";

    /**
     Delete Event Alert Title
     **/
    public static final String MVDeleteEventAlertTitle = "MVDeleteEventAlertTitle";

    /**
     Delete Hypoglycaemia Contact Person Alert Message
     **/
    public static final String MVDeleteHypoContactPersonAlertMessage = "MVDeleteHypoContactPersonAlertMessage";

    /**
     Delete Hypoglycaemia Alert Title
     **/
    public static final String MVDeleteHypoContactPersonAlertTitle = "MVDeleteHypoContactPersonAlertTitle";

    /**
     Delete Hypoglycaemia Contact Person Delete Button
     **/
    public static final String MVDeleteHypoContactPersonDeleteButton = "MVDeleteHypoContactPersonDeleteButton";

    /**
     Delete Hypoglycaemia Contact Person Modify Button
     **/
    public static final String MVDeleteHypoContactPersonModifyButton = "MVDeleteHypoContactPersonModifyButton";

    /**
     Emergency Done Button Title
     **/
    public static final String MVEmergencyDoneButtonTitle = "MVEmergencyDoneButtonTitle";

    /**
     Error Button Title
     **/
    public static final String MVErrorButtonTitle = "MVErrorButtonTitle";

    /**
     Error Message
     **/
    public static final String MVErrorMessage = "MVErrorMessage";

    /**
     Error Title
     **/
    public static final String MVErrorTitle = "MVErrorTitle";

    /**
     Force User To Login Alert Message
     **/
    public static final String MVForceUsetToLoginAlertMessage = "MVForceUsetToLoginAlertMessage";

    /**
     Force User To Login Alert
     Button Just Ok
     **/
    public static final String MVForceUsetToLoginAlertOKButton = "MVForceUsetToLoginAlertOKButton";

    /**
     Force User To Login Alert
     Title
     **/
    public static final String MVForceUsetToLoginAlertTitle = "MVForceUsetToLoginAlertTitle";

    /**
     Hypoglycaemia dialog
     message text
     **/
    public static final String MVHypoContactMessageText = "MVHypoContactMessageText";

    /**
     Hypoglycaemia contact my location
     **/
    public static final String MVHypoContactMyLocation = "MVHypoContactMyLocation";

    /**
     Jump To User Manual Button
     **/
    public static final String MVJumpToUserManualButton = "MVJumpToUserManualButton";

    /**
     Low Battery Level Message
     **/
    public static final String MVLowBatteryLevelAlertMessage = "MVLowBatteryLevelAlertMessage";

    /**
     Low Battery Level Title
     **/
    public static final String MVLowBatteryLevelAlertTitle = "MVLowBatteryLevelAlertTitle";

    /**
     Measure Minutes Ago Title
     **/
    public static final String MVMeasureMinutesAgoTitle = "MVMeasureMinutesAgoTitle";

    /**
     Measurement Error Message
     **/
    public static final String MVMeasurementErrorMessage = "MVMeasurementErrorMessage";

    /**
     Measurement Error Support Link
     **/
    public static final String MVMeasurementErrorSupportLink = "MVMeasurementErrorSupportLink";

    /**
     Meter Activation Error
     **/
    public static final String MVMeterActivationError = "MVMeterActivationError";

    /**
     Meter Activation Process
     **/
    public static final String MVMeterActivationProcess = "MVMeterActivationProcess";

    /**
     Meter Activation Success
     **/
    public static final String MVMeterActivationSuccess = "MVMeterActivationSuccess";

    /**
     Meter Activation Welcome
     **/
    public static final String MVMeterActivationWelcome = "MVMeterActivationWelcome";

    /**
     Microphone Disabled Error Link
     **/
    public static final String MVMicrophoneDisabledErrorLink = "MVMicrophoneDisabledErrorLink";

    /**
     Microphone Disabled Error Message
     **/
    public static final String MVMicrophoneDisabledErrorMessage = "MVMicrophoneDisabledErrorMessage";

    /**
     No Battery Level Message
     **/
    public static final String MVNoBatteryLevelAlertMessage = "MVNoBatteryLevelAlertMessage";

    /**
     No Battery Level Title
     **/
    public static final String MVNoBatteryLevelAlertTitle = "MVNoBatteryLevelAlertTitle";

    /**
     No Internet Connection Error Message
     **/
    public static final String MVNoInternetConnectionErrorMessage = "MVNoInternetConnectionErrorMessage";

    /**
     Phone Not Supported
     **/
    public static final String MVPhoneNotSupported = "MVPhoneNotSupported";

    /**
     Pop Up Button Title
     **/
    public static final String MVPopUpButtonTitle = "MVPopUpButtonTitle";

    /**
     Pop Up Message
     **/
    public static final String MVPopUpMessage = "MVPopUpMessage";

    /**
     Pop Up Message Label
     **/
    public static final String MVPopUpMessageLabel = "MVPopUpMessageLabel";

    /**
     Pop Up Message Right Button Title
     **/
    public static final String MVPopUpRightButtonTitle = "MVPopUpRightButtonTitle";

    /**
     Pop Up Title
     **/
    public static final String MVPopUpTitle = "MVPopUpTitle";

    /**
     Pop Up Title Label
     **/
    public static final String MVPopUpTitleLabel = "MVPopUpTitleLabel";

    /**
     Reminder In Emergency Mode Alert Message Text
     **/
    public static final String MVReminderInEmergencyModeAlertMessageText = "MVReminderInEmergencyModeAlertMessageText";

    /**
     Upgrade Button Title
     **/
    public static final String MVUpgradeButton = "MVUpgradeButton";

    /**
     Main menu Order  Item
     **/
    public static final String MainMenuOrderItem = "MainMenuOrderItem";

    /**
     Main menu Order  Item Plans
     **/
    public static final String MainMenuOrderItemPlans = "MainMenuOrderItemPlans";

    /**
     Main menu Order  Item Products
     **/
    public static final String MainMenuOrderItemProducts = "MainMenuOrderItemProducts";

    /**
     Measure Label
     **/
    public static final String Measure = "Measure";

    /**
     Measuring Label
     **/
    public static final String Measuring = "Measuring";

    /**
     Mobile Terms And Privacy Policy Document
     **/
    public static final String MobileTermsAndPrivacyPolicyDocument = "MobileTermsAndPrivacyPolicyDocument";

    /**
     Mobile Terms of Service
     **/
    public static final String MobileTermsOfServiceDocument = "MobileTermsOfServiceDocument";

    /**
     My Orders URL
     **/
    public static final String MyOrdersURL = "MyOrdersURL";

    /**
     My Orders URL Add Params
     **/
    public static final String MyOrdersURLAddParams = "MyOrdersURLAddParams";

    /**
     NL
     **/
    public static final String NL = "NL";

    /**
     No Battery Voltage Circle Alert Message
     **/
    public static final String NOBatteryVoltageCircleAlertMessage = "NOBatteryVoltageCircleAlertMessage";

    /**
     No Battery Voltage Circle Alert Title
     **/
    public static final String NOBatteryVoltageCircleAlertTitle = "NOBatteryVoltageCircleAlertTitle";

    /**
     NREnableLorvivel Agree label
     **/
    public static final String NRAgreeLabel = "NRAgreeLabel";

    /**
     NREnableLorvivel Enable Button
     **/
    public static final String NREnableButton = "NREnableButton";

    /**
     NREnableLorvivel Info Label
     **/
    public static final String NRInfoLabel = "NRInfoLabel";

    /**
     NREnableLorvivel Powered By Lorvivel
     **/
    public static final String NRPoweredByLorvivel = "NRPoweredByLorvivel";

    /**
     NREnableLorvivel Subtitle
     **/
    public static final String NRSubtitleLabel = "NRSubtitleLabel";

    /**
     NREnableLorvivel Terms Label
     **/
    public static final String NRTermsLabel = "NRTermsLabel";

    /**
     NREnableLorvivel Title Label
     **/
    public static final String NRTitleLabel = "NRTitleLabel";

    /**
     NUWStep1AccountSettingsSection2Title
     **/
    public static final String NUWStep1AccountSettingsSection2Title = "NUWStep1AccountSettingsSection2Title";

    /**
     NUWStep1CanNotCreateNewUserError
     **/
    public static final String NUWStep1CanNotCreateNewUserError = "NUWStep1CanNotCreateNewUserError";

    /**
     NUWStep1CanNotInitializeNewUserError
     **/
    public static final String NUWStep1CanNotInitializeNewUserError = "NUWStep1CanNotInitializeNewUserError";

    /**
     NUWStep1CancelButtonTitle
     **/
    public static final String NUWStep1CancelButtonTitle = "NUWStep1CancelButtonTitle";

    /**
     NUWStep1CheckingEmailAlailabilityProgressTitle
     **/
    public static final String NUWStep1CheckingEmailAlailabilityProgressTitle = "NUWStep1CheckingEmailAlailabilityProgressTitle";

    /**
     NUWStep1ConfirmPasswordTitleLabelPlaceholder
     **/
    public static final String NUWStep1ConfirmPasswordTitleLabelPlaceholder = "NUWStep1ConfirmPasswordTitleLabelPlaceholder";

    /**
     * properties_list, with a plural and an underscore, is distinct from the thirty-two property_
     * keys further down. None of those values starts with properties.
     */
    public static final String properties_list = "properties_list";
    /**
     * These lowercase two-letter fields hold their own names, so de is the string de. They are
     * separate from the uppercase fields such as DE and ES declared earlier.
     */
    public static final String de = "de";
    public static final String en = "en";
    public static final String es = "es";
    public static final String fr = "fr";
    public static final String it = "it";
    public static final String nl = "nl";
    public static final String no = "no";
    /**
     * localization is a lowercase single-word key. It is unrelated to the LocalizationUpdate keys,
     * which start with an uppercase L.
     */
    public static final String localization = "localization";
    /**
     * SystemHelpDocument and UserHelpDocument are two document keys. They are separate from
     * MobileTermsOfServiceDocument and MobileTermsAndPrivacyPolicyDocument.
     */
    public static final String SystemHelpDocument = "SystemHelpDocument";
    public static final String UserHelpDocument = "UserHelpDocument";
    public static final String orderList = "orderList";
    /**
     * US holds uppercase US, like the other uppercase two-letter fields declared earlier.
     */
    public static final String US = "US";
    /**
     * Five default-note-list keys share the pattern default, then a kind, then NoteList. For
     * example, default + Food + NoteList gives defaultFoodNoteList.
     */
    public static final String defaultGlucoseMeasurementNoteList = "defaultGlucoseMeasurementNoteList";
    public static final String defaultMedicineNoteList = "defaultMedicineNoteList";
    public static final String defaultQuickCarbsNoteList = "defaultQuickCarbsNoteList";
    public static final String defaultActivityNoteList = "defaultActivityNoteList";
    public static final String defaultFoodNoteList = "defaultFoodNoteList";
    /**
     * A single list key. Parse is kept as written in the value, and the field holds only the name.
     */
    public static final String settingsToSyncWithParseList = "settingsToSyncWithParseList";
    /**
     * tags is the root word used by the tags_ fields below. Each of those values starts with tags
     * followed by a colon.
     */
    public static final String tags = "tags";
    public static final String title = "title";
    public static final String dateFormat = "dateFormat";
    /**
     * The value replaces only the first underscore of the field name with a colon:
     * tags_dashboard_last_login becomes tags:dashboard_last_login, and the later underscores stay.
     * The colon is needed because Java identifiers cannot contain one.
     */
    public static final String tags_dashboard_last_login = "tags:dashboard_last_login";
    public static final String tags_dashboard_date_period = "tags:dashboard_date_period";
    public static final String tags_logbook_date = "tags:logbook_date";
    public static final String tags_chart_date = "tags:chart_date";
    public static final String tags_timeline_date = "tags:timeline_date";
    public static final String tags_personal_profiles_dob = "tags:personal_profiles_dob";
    /**
     * Following the same rule, tags_pdf_mark holds tags:pdf_mark, and tags_diabetes_profiles_idis
     * holds tags:diabetes_profiles_idis.
     */
    public static final String tags_pdf_mark = "tags:pdf_mark";
    public static final String tags_diabetes_profiles_idis = "tags:diabetes_profiles_idis";
    public static final String tags_edit_diabetes_js_format = "tags:edit_diabetes_js_format";
    /**
     * transactionTags and values are plain camel-case or single-word keys with no colon, unlike
     * the tags: values above.
     */
    public static final String transactionTags = "transactionTags";
    public static final String values = "values";
    /**
     * cup and tbsp are lowercase unit words used as keys. Each value equals its name.
     */
    public static final String cup = "cup";
    public static final String tbsp = "tbsp";
    /**
     * The personal keys name account-related error cases. personalEmailAllreadyUsed keeps the
     * double l in its value, so it must be matched with that spelling.
     */
    public static final String personalPasswordNotSet = "personalPasswordNotSet";
    public static final String personalEmailNotSet = "personalEmailNotSet";
    public static final String personalNewEmailNotSet = "personalNewEmailNotSet";
    public static final String personalEmailInvalid = "personalEmailInvalid";
    public static final String personalEmailAllreadyUsed = "personalEmailAllreadyUsed";
    public static final String personalAccessError = "personalAccessError";
    public static final String personalUserNotFound = "personalUserNotFound";
    /**
     * unknown_error_code keeps underscores in its value, so it equals its field name, unlike the
     * colon-valued keys.
     */
    public static final String unknown_error_code = "unknown_error_code";
    /**
     * languageList and regionList are two single-string keys. Any list they stand for comes from
     * the entries they resolve to.
     */
    public static final String languageList = "languageList";
    public static final String regionList = "regionList";
    /**
     * type is the root key, followed by type values. pre_diabetes holds pre-diabetes with a
     * hyphen, because a hyphen cannot appear in a Java field name.
     */
    public static final String type = "type";
    public static final String pre_diabetes = "pre-diabetes";
    /**
     * type1, type2, gestational and other each equal their names. A caller comparing with the
     * hyphenated pre-diabetes must use the constant's value, not its field name.
     */
    public static final String type1 = "type1";
    public static final String type2 = "type2";
    public static final String gestational = "gestational";

    public static final String other = "other";


    /**
     * icon and image are single lowercase words used as keys.
     */
    public static final String icon = "icon";
    public static final String image = "image";
    /**
     * In the range_ keys the underscores stay underscores in the value: range_pre_meal holds
     * range_pre_meal. This differs from the tags_, general_, meal_ and mood_ fields, whose first
     * underscore becomes a colon.
     */
    public static final String range_general = "range_general";
    public static final String range_pre_meal = "range_pre_meal";
    public static final String range_post_meal = "range_post_meal";
    public static final String range_bedtime = "range_bedtime";
    /**
     * The humulin keys mostly equal their names. humulin_30_70 is the exception, holding
     * humulin_30/70 with a slash.
     */
    public static final String humulin = "humulin";
    public static final String humulin_regular = "humulin_regular";
    public static final String humulin_NPH = "humulin_NPH";
    public static final String humulin_R = "humulin_R";
    public static final String humulin_N = "humulin_N";
    /**
     * The slash makes this value differ from its field name. humulin_30_70 as a literal string
     * would be a different key.
     */
    public static final String humulin_30_70 = "humulin_30/70";
    public static final String humulin_i = "humulin_i";
    public static final String humulin_m3 = "humulin_m3";
    public static final String humulin_s = "humulin_s";

    /**
     * The value nph-humulin_n uses a hyphen for the first break and keeps an underscore for the
     * second, so the field name and the value differ in one character only.
     */
    public static final String nph_humulin_n = "nph-humulin_n";
    public static final String novolin = "novolin";
    /**
     * regular is a bare key. It is distinct from humulin_regular and from
     * MDEInsulinTypeRegularLaebl.
     */
    public static final String regular = "regular";
    /**
     * The novolin ratio keys keep underscores in their values: novolin_30_70 holds novolin_30_70.
     * humulin_30_70 above holds a slash, so the same field-name style does not imply the same
     * value.
     */
    public static final String novolin_NPH = "novolin_NPH";
    public static final String novolin_30_70 = "novolin_30_70";
    public static final String novolin_40_60 = "novolin_40_60";
    public static final String novolin_50_50 = "novolin_50_50";
    /**
     * The humalog keys each equal their names, with underscores kept. They are unrelated to
     * Humalog_Lispro above, which starts with an uppercase H.
     */
    public static final String humalog = "humalog";
    public static final String humalog_basal = "humalog_basal";
    public static final String humalog_npl = "humalog_npl";
    public static final String humalog_mix_25 = "humalog_mix_25";
    public static final String humalog_mix_50 = "humalog_mix_50";

    public static final String novorapid = "novorapid";
    public static final String actrapid = "actrapid";

    /**
     * The novomix keys are lowercase with underscores. They are separate from
     * MDEInsulinTypeNovoMix30Label and its siblings.
     */
    public static final String novomix_30 = "novomix_30";
    public static final String novomix_50 = "novomix_50";
    public static final String novomix_70 = "novomix_70";

    public static final String apidra = "apidra";

    /**
     * lantus and levemir are bare lowercase keys. Lantus_Glargin and MDEInsulinTypeLantusLabel are
     * different values.
     */
    public static final String lantus = "lantus";
    public static final String levemir = "levemir";
    public static final String insuman_basal = "insuman_basal";
    public static final String insuman_comb = "insuman_comb";
    /**
     * mixtard_30 keeps its underscore, but the two mixtard keys below use slashes in their values.
     * The three therefore do not share one layout.
     */
    public static final String mixtard_30 = "mixtard_30";
    /**
     * mixtard_30_70 holds mixtard_30/70, and mixtard_50_50 holds mixtard_50/50. A field name with
     * underscores does not equal these values.
     */
    public static final String mixtard_30_70 = "mixtard_30/70";
    public static final String mixtard_50_50 = "mixtard_50/50";
    public static final String protaphane = "protaphane";
    /**
     * The hypurin keys are used as they stand, with every underscore kept in the values. Each
     * value equals its field name.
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
     * hypurin_30_70 keeps its underscore, unlike mixtard_30_70 and humulin_30_70. The value has to
     * be read from each declaration, not inferred from the name.
     */
    public static final String hypurin_30_70 = "hypurin_30_70";
    public static final String penmix_30 = "penmix_30";
    public static final String insulatard = "insulatard";

    /**
     * diabeteDatabaseValues and diabeteDisplayValues differ by Database versus Display. Both keep
     * the spelling diabete in their values.
     */
    public static final String diabeteDatabaseValues = "diabeteDatabaseValues";
    public static final String diabeteDisplayValues = "diabeteDisplayValues";
    /**
     * metric, imperial and general are bare keys. general is also the root of the general: values
     * further down, but as a key it is distinct from each of them.
     */
    public static final String metric = "metric";
    public static final String imperial = "imperial";
    public static final String general = "general";
    /**
     * The common_ keys each equal their names, with underscores kept. Many come in singular and
     * plural pairs, such as common_day and common_days.
     */
    public static final String common_on = "common_on";
    public static final String common_off = "common_off";
    public static final String common_year = "common_year";
    public static final String common_years = "common_years";
    public static final String common_week = "common_week";
    public static final String common_weeks = "common_weeks";
    public static final String common_day = "common_day";
    public static final String common_days = "common_days";
    /**
     * common_single_days is a third day key, distinct from common_day and common_days.
     */
    public static final String common_single_days = "common_single_days";
    public static final String common_hour = "common_hour";
    public static final String common_hours = "common_hours";
    /**
     * common_min is the short form and common_minutes the long form. They are separate values.
     */
    public static final String common_min = "common_min";
    public static final String common_minutes = "common_minutes";
    public static final String common_sec = "common_sec";
    public static final String common_ago = "common_ago";
    /**
     * common_cancel is a generic cancel key. It is distinct from the many screen-prefixed cancel
     * keys earlier in the class.
     */
    public static final String common_cancel = "common_cancel";
    public static final String common_of = "common_of";
    /**
     * common_n_a keeps underscores, so it equals its name.
     */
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
     * Four periods, 1day, 1week, 1month and 3months, each have a full key and a _short key. For
     * example, common_period_1week pairs with common_period_1week_short.
     */
    public static final String common_period_1day = "common_period_1day";
    public static final String common_period_1day_short = "common_period_1day_short";
    public static final String common_period_1week = "common_period_1week";
    public static final String common_period_1week_short = "common_period_1week_short";
    public static final String common_period_1month = "common_period_1month";
    public static final String common_period_1month_short = "common_period_1month_short";
    public static final String common_period_3months = "common_period_3months";
    public static final String common_period_3months_short = "common_period_3months_short";
    /**
     * These contactUs keys start with a lowercase c. The ContactUs keys near the Dario Insulin
     * Config heading start with an uppercase C, so the two groups never collide.
     */
    public static final String contactUsInfoEmailLabel = "contactUsInfoEmailLabel";
    public static final String contactUsInfoMail = "contactUsInfoMail";
    public static final String contactUsMails = "contactUsMails";
    public static final String contactUsPhones = "contactUsPhones";
    public static final String contactUsSupportEmailLabel = "contactUsSupportEmailLabel";
    public static final String contactUsURLs = "contactUsURLs";
    /**
     * Thirty-two property_ keys run to property_sunt, each property_ followed by four lowercase
     * letters, declared in alphabetical order of those letters. The suffixes are used as they
     * stand.
     */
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
    /**
     * The s-suffixed property keys continue the alphabetical run, from property_sblm to
     * property_sunt, and each value equals its field name.
     */
    public static final String property_sblm = "property_sblm";
    public static final String property_sbsm = "property_sbsm";
    public static final String property_scun = "property_scun";
    public static final String property_sdbt = "property_sdbt";
    public static final String property_sglu = "property_sglu";
    public static final String property_sgnd = "property_sgnd";
    public static final String property_sitr = "property_sitr";
    public static final String property_ssvy = "property_ssvy";
    public static final String property_sunt = "property_sunt";

    /**
     * The general_ fields hold general followed by a colon. For example, general_working_out holds
     * general:working_out, with only the first underscore replaced.
     */
    public static final String general_traveling = "general:traveling";
    public static final String general_office = "general:office";
    public static final String general_vacation = "general:vacation";
    public static final String general_celebration = "general:celebration";
    public static final String general_working_out = "general:working_out";

    /**
     * meal is the root key. The meal_ fields below hold meal followed by a colon and the item.
     */
    public static final String meal = "meal";
    public static final String meal_fasting = "meal:fasting";
    public static final String meal_breakfast = "meal:breakfast";
    public static final String meal_lunch = "meal:lunch";
    public static final String meal_dinner = "meal:dinner";
    public static final String meal_snack = "meal:snack";
    /**
     * meal_missing_meal holds meal:missing_meal, and meal_eating_outside holds
     * meal:eating_outside. The later underscores stay in the values.
     */
    public static final String meal_missing_meal = "meal:missing_meal";
    public static final String meal_alcohol = "meal:alcohol";
    public static final String meal_eating_outside = "meal:eating_outside";

    /**
     * mood is the root key. Each mood_ field holds mood followed by a colon, for example mood_sick
     * holding mood:sick.
     */
    public static final String mood = "mood";
    public static final String mood_angry = "mood:angry";
    public static final String mood_excited = "mood:excited";
    public static final String mood_happy = "mood:happy";
    public static final String mood_relaxed = "mood:relaxed";
    public static final String mood_sad = "mood:sad";
    public static final String mood_sick = "mood:sick";
    public static final String mood_stressed = "mood:stressed";
    public static final String mood_tired = "mood:tired";
    /**
     * male and female are bare keys equal to their names.
     */
    public static final String male = "male";
    public static final String female = "female";
    /**
     * maxInsulinLimit is a camel-case key. Any limit value comes from its resolved entry, not from
     * this class.
     */
    public static final String maxInsulinLimit = "maxInsulinLimit";
    public static final String weight = "weight";
    public static final String volume = "volume";

    /**
     * The activity keys are single words or camel case, such as running or stairClimbing. Each
     * value equals its field name.
     */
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
    /**
     * stairClimbing, swimmingLaps and similar keys keep camel case in their values. A lowercase
     * spelling would be a different key.
     */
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
    /**
     * sleeping and ball end the activity-style keys. serving and servingList follow as their own
     * keys.
     */
    public static final String sleeping = "sleeping";
    public static final String ball = "ball";
    public static final String serving = "serving";
    public static final String servingList = "servingList";
    /**
     * range is a bare key, distinct from range_general and the other range_ keys above.
     */
    public static final String range = "range";
    /**
     * piece, small, medium and large are bare size-related keys, each equal to its name.
     */
    public static final String piece = "piece";
    public static final String small = "small";
    public static final String medium = "medium";
    public static final String large = "large";
    /**
     * pen and pump are two bare keys.
     */
    public static final String pen = "pen";
    public static final String pump = "pump";
    /**
     * mgdl and mmoll are lowercase unit keys. They are separate from VFmgdLTypeTitleLabel and
     * VFmmolLTypeTitleLabel below.
     */
    public static final String mgdl = "mgdl";
    public static final String mmoll = "mmoll";
    public static final String bottle = "bottle";
    /**
     * The WN keys give Big and Small items numbered 0 to 3, plus a skip key. For example, item 2
     * uses WNBigItem2 and WNSmallItem2.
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
     * The TC keys have a single Big item, 0, and Small items 0 to 6. The counts differ, so code
     * pairing Big and Small by index would find a Big key only for index 0.
     */
    public static final String TCBigTextItem0 = "TCBigTextItem0";
    public static final String TCSmallTextItem0 = "TCSmallTextItem0";
    public static final String TCSmallTextItem1 = "TCSmallTextItem1";
    public static final String TCSmallTextItem2 = "TCSmallTextItem2";
    public static final String TCSmallTextItem3 = "TCSmallTextItem3";
    public static final String TCSmallTextItem4 = "TCSmallTextItem4";
    public static final String TCSmallTextItem5 = "TCSmallTextItem5";
    public static final String TCSmallTextItem6 = "TCSmallTextItem6";
    /**
     * Close, test-strip, tap-here, skip and tap-to-continue keys follow the TC items. They are
     * independent of the WN and walkthrough keys.
     */
    public static final String TCCloseButton = "TCCloseButton";
    public static final String TCTestStripLabel = "TCTestStripLabel";
    public static final String TCTapHereButton = "TCTapHereButton";
    public static final String TCSkipButton = "TCSkipButton";
    public static final String TCTapToContinue = "TCTapToContinue";
    /**
     * WaitProgressDialogMessage is a single progress-message key with no screen prefix.
     */
    public static final String WaitProgressDialogMessage = "WaitProgressDialogMessage";
    /**
     * The Share keys come in singular and plural pairs: second and seconds, minute and minutes,
     * person and people. The caller picks between them by count.
     */
    public static final String ShareSecondLabel = "ShareSecondLabel";
    public static final String ShareSecondsLabel = "ShareSecondsLabel";
    public static final String ShareMinuteLabel = "ShareMinuteLabel";
    public static final String ShareMinutesLabel = "ShareMinutesLabel";
    public static final String SharePersonLabel = "SharePersonLabel";
    /**
     * Like the other URL-suffixed keys, ShareCheckoutBgLevelURL holds only its own name, not an
     * address.
     */
    public static final String ShareCheckoutBgLevelURL = "ShareCheckoutBgLevelURL";
    public static final String SharePeopleLabel = "SharePeopleLabel";
    public static final String ShareNewTweet = "ShareNewTweet";
    /**
     * ShareSendingButtonTitle and ShareSendButtonTitle differ by Sending versus Send, so an
     * in-progress caption and a ready caption can differ.
     */
    public static final String ShareSendingButtonTitle = "ShareSendingButtonTitle";
    public static final String SharePleaseSpecifySubjectTitle = "SharePleaseSpecifySubjectTitle";
    public static final String ShareSendButtonTitle = "ShareSendButtonTitle";
    public static final String ShareOkButtonTitle = "ShareOkButtonTitle";
    public static final String ShareWarningTitle = "ShareWarningTitle";
    public static final String ShareSuccessfullySharedToFacebook = "ShareSuccessfullySharedToFacebook";
    public static final String SurveyLinkURL = "SurveyLinkURL";
    /**
     * The sync progress view has a title key and a sync-later button key. They are separate from
     * DarioTabControllerTitleForSyncProgressView.
     */
    public static final String SyncProgressViewTitle = "SyncProgressViewTitle";
    public static final String SyncProgressViewSyncLaterButtonTitle = "SyncProgressViewSyncLaterButtonTitle";
    /**
     * The TM keys cover a mode label, status labels, a send-logs button, a mail subject and a
     * configure-mail button. Each value equals its name.
     */
    public static final String TMLocalizationModeLabel = "TMLocalizationModeLabel";
    public static final String TMStatusDefaultLabel = "TMStatusDefaultLabel";
    public static final String TMMailSavedStatusLabel = "TMMailSavedStatusLabel";
    public static final String TMMailCancelledStatusLabel = "TMMailCancelledStatusLabel";
    public static final String TMSendLogsButtonTitle = "TMSendLogsButtonTitle";
    public static final String TMMailSubject = "TMMailSubject";
    public static final String TMConfigureMailButtonTitle = "TMConfigureMailButtonTitle";
    /**
     * The TAF keys run to TAFProgressMessage. The three AlertViewNotConnected keys form a Title,
     * Message and Button set.
     */
    public static final String TAFViewTitle = "TAFViewTitle";
    public static final String TAFMessageTitleLabel = "TAFMessageTitleLabel";
    public static final String TAFToButtonTitleLabel = "TAFToButtonTitleLabel";
    /**
     * TAFMessageAndroidTitleLabel is a separate key from TAFMessageTitleLabel, so a different
     * message title can be used where the Android wording applies.
     */
    public static final String TAFMessageAndroidTitleLabel = "TAFMessageAndroidTitleLabel";
    public static final String TAFSubjectTitleLabel = "TAFSubjectTitleLabel";
    public static final String TAFSubjectButtonTitleLabel = "TAFSubjectButtonTitleLabel";
    public static final String TAFAlertViewNotConnectedTitle = "TAFAlertViewNotConnectedTitle";
    public static final String TAFAlertViewNotConnectedMessage = "TAFAlertViewNotConnectedMessage";
    public static final String TAFAlertViewNotConnectedButton = "TAFAlertViewNotConnectedButton";
    public static final String TAFProgressMessage = "TAFProgressMessage";
    /**
     * The VF unit-label keys put the unit between VF and TypeTitleLabel, keeping the unit's case.
     * For example, VF + kg + TypeTitleLabel gives VFkgTypeTitleLabel.
     */
    public static final String VFcmTypeTitleLabel = "VFcmTypeTitleLabel";
    public static final String VFexcTypeTitleLabel = "VFexcTypeTitleLabel";
    /**
     * The value is VFfl-ozTypeTitleLabel with a hyphen, because a hyphen cannot appear in a Java
     * field name. The field name therefore uses an underscore in its place.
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
    /**
     * VFmgdLTypeTitleLabel and VFmmolLTypeTitleLabel end their units in an uppercase L. The values
     * keep that case.
     */
    public static final String VFmgdLTypeTitleLabel = "VFmgdLTypeTitleLabel";
    public static final String VFmlTypeTitleLabel = "VFmlTypeTitleLabel";
    public static final String VFmmolLTypeTitleLabel = "VFmmolLTypeTitleLabel";
    public static final String VFpercentTypeTitleLabel = "VFpercentTypeTitleLabel";
    /**
     * VFUnitsTypeTitleLabel starts its unit with an uppercase U, unlike the lowercase units above.
     */
    public static final String VFUnitsTypeTitleLabel = "VFUnitsTypeTitleLabel";
    /**
     * The Walkthrough keys come in Title and Description pairs for dashboard, logbook, carbs and
     * QDE, followed by button and close keys.
     */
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
    /**
     * WarningAlertTitle sits among the Walkthrough keys but has no Walkthrough prefix. A prefix
     * search for Walkthrough will not return it.
     */
    public static final String WarningAlertTitle = "WarningAlertTitle";
    public static final String WalkthroughMainTitle = "WalkthroughMainTitle";
    public static final String WalkthroughMainDescription = "WalkthroughMainDescription";
    public static final String WalkthroughGetStarted = "WalkthroughGetStarted";
    /**
     * The value keeps the spelling Diabites, so the stored entry must use that exact spelling.
     */
    public static final String WalkthroughSetYourDiabitesProfile = "WalkthroughSetYourDiabitesProfile";
    /**
     * The TT usage-reminder keys name separate reminders. The Ahcp reminder alone also has Title
     * and Button keys.
     */
    public static final String TTMainScreenShareUsageReminder = "TTMainScreenShareUsageReminder";
    public static final String TTStatisticUsageReminder = "TTStatisticUsageReminder";
    public static final String TTAhcpUsageReminder = "TTAhcpUsageReminder";
    public static final String TTAhcpUsageReminderTitle = "TTAhcpUsageReminderTitle";
    public static final String TTAhcpUsageReminderButton = "TTAhcpUsageReminderButton";
    public static final String TTMembershipUsageReminder = "TTMembershipUsageReminder";
    public static final String TTCircleUsageReminder = "TTCircleUsageReminder";
    public static final String TTChatUsageReminder = "TTChatUsageReminder";
    /**
     * The SignUp placeholders use the spelling Placehorder, as do LogInMailPlacehorder and
     * LogInPasswordPlacehorder. The values repeat the names exactly.
     */
    public static final String SignUpCreateAccountLabel = "SignUpCreateAccountLabel";
    public static final String SignUpMailPlacehorder = "SignUpMailPlacehorder";
    public static final String SignUpFirstNamePlacehorder = "SignUpFirstNamePlacehorder";
    public static final String SignUpLastNamePlacehorder = "SignUpLastNamePlacehorder";
    public static final String SignUpPasswordPlacehorder = "SignUpPasswordPlacehorder";
    public static final String SignUpConfirmPasswordPlacehorder = "SignUpConfirmPasswordPlacehorder";
    public static final String SignUpIAgree = "SignUpIAgree";
    /**
     * SignUpEmailRegisteredLabel and SignUpPhoneRegisteredLabel give separate messages for an
     * email and a phone already registered.
     */
    public static final String SignUpEmailRegisteredLabel = "SignUpEmailRegisteredLabel";
    public static final String SignUpPhoneRegisteredLabel = "SignUpPhoneRegisteredLabel";
    public static final String SignUpOrLabel = "SignUpOrLabel";
    public static final String SignUpTermsAndConditions = "SignUpTermsAndConditions";
    public static final String SignUpTermsOfUse = "SignUpTermsOfUse";
    /**
     * SignUpAvailablePhoneRegions is separate from AccountSettingsAvailableRegions, though both
     * mention available regions. Each resolves on its own.
     */
    public static final String SignUpAvailablePhoneRegions = "SignUpAvailablePhoneRegions";

    /**
    * Localization keys in use together with their default values.
    */

    public static final String ChatWithCoach = "!Chat with Coach";
}
