package com.cynevia.darioandroid.resource;

/**
 * Holds string keys as public static final constants. Each value is spelled exactly as its field
 * name. Java forbids two fields with the same name, so this pattern also keeps every key distinct.
 * Keep the pattern for new entries; a value spelled differently from its name could collide with
 * another field's value without any compile error.
 */
public class ResourceKey {
    //ACCOUNT SETTINGS RELATED KEYS
    public static final String AccountSettingsRegionPopUpTitle = "AccountSettingsRegionPopUpTitle";
    public static final String AccountSettingsLanguagePopUpTitle = "AccountSettingsLanguagePopUpTitle";
    public static final String AccountSettingsAvailableRegions = "AccountSettingsAvailableRegions";

    //ACCOUNT
    public static final String CEVErrorMessagePasswordNotCorrect = "CEVErrorMessagePasswordNotCorrect";
    public static final String CEVErrorMessagePasswordNotValid = "CEVErrorMessagePasswordNotValid";
    public static final String CEVErrorMessageTitle = "CEVErrorMessageTitle";
    public static final String CEVErrorMessageEmailAlreadyInUse = "CEVErrorMessageEmailAlreadyInUse";
    public static final String CEVErrorMessageEmailNotValid = "CEVErrorMessageEmailNotValid";
    public static final String CEVNewEmailTitle = "CEVNewEmailTitle";
    public static final String CEVNewEmailPlaceholder = "CEVNewEmailPlaceholder";
    public static final String CEVCurrentPasswordTitle = "CEVCurrentPasswordTitle";
    public static final String CEVCurrentEmailTitle = "CEVCurrentEmailTitle";
    public static final String CEVChangeEmailTitle = "CEVChangeEmailTitle";
    public static final String CEVErrorMessageForUnknownError = "CEVErrorMessageForUnknownError";
    public static final String CEVDarioTabControllerCancelButtonTitle = "CEVDarioTabControllerCancelButtonTitle";
    public static final String CEVCurrentPasswordPlaceholder = "CEVCurrentPasswordPlaceholder";
    public static final String CEVChangeEmailButtonTitle = "CEVChangeEmailButtonTitle";
    public static final String CEVSuccessAlertDialogTitle = "CEVSuccessAlertDialogTitle";
    public static final String CEVSuccessAlertDialogMessage = "CEVSuccessAlertDialogMessage";
    public static final String CEVErrorCouldntMoveDatabaseMessage = "CEVErrorCouldntMoveDatabaseMessage";
    public static final String CEVErrorWindowsCloseButtonTitle = "CEVErrorWindowsCloseButtonTitle";


    /**
     * The CPV keys mirror several CEV keys by suffix, for example CEVCurrentPasswordTitle and
     * CPVCurrentPasswordTitle. They are still separate strings, so one cannot stand in for the
     * other.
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
    public static final String CPVErrorMessagePasswordDontMatch = "CPVErrorMessagePasswordDontMatch";
    public static final String CPVChangePasswordTitle = "CPVChangePasswordTitle";
    public static final String CPVErrorMessageTitle = "CPVErrorMessageTitle";
    public static final String CPVErrorMessageNoInternetConnection = "CPVErrorMessageNoInternetConnection";
    public static final String CPVErrorWindowsCloseButtonTitle = "CPVErrorWindowsCloseButtonTitle";
    public static final String CPVGoToLoginButtonTitle = "CPVGoToLoginButtonTitle";
    public static final String CPVPasswordChangedTitle = "CPVPasswordChangedTitle";
    public static final String CPVPasswordChangedMessage = "CPVPasswordChangedMessage";

    //ACCOUNT SETTINGS
    //User Settings
    public static final String ASNoInternetConnectionError = "ASNoInternetConnectionError";
    public static final String ASNoInternetConnectionErrorMessage = "ASNoInternetConnectionErrorMessage";
    public static final String ASUnknownError = "ASUnknownError";

    //USERS SETTINGS LOCALIZATION RELATED
    public static final String ASLocalizationInvalidLocalizationJSONReceived = "ASLocalizationInvalidLocalizationJSONReceived";
    public static final String ASLocalizationCouldNotCreateBackup = "ASLocalizationCouldNotCreateBackup";
    public static final String ASLocalizationCouldNotSaveResourceFile = "ASLocalizationCouldNotSaveResourceFile";
    public static final String ASLocalizationCouldNotSaveLocalizationJSON = "ASLocalizationCouldNotSaveLocalizationJSON";

    //UPDATE LOCALIZATION VIEW RELATED
    public static final String ADLocalizationUpdateTitle = "ADLocalizationUpdateTitle";
    public static final String ADLocalizationUpdateMessage = "ADLocalizationUpdateMessage";
    public static final String ADLocalizationUpdateOKButtonTitle = "ADLocalizationUpdateOKButtonTitle";
    public static final String ADLocalizationUpdateLaterButtonTitle = "ADLocalizationUpdateLaterButtonTitle";
    public static final String ADLocalizationUpdateTerms = "ADLocalizationUpdateTerms";
    public static final String ADLocalizationUpdateUserGuide = "ADLocalizationUpdateUserGuide";

    //ALL DEVICES COMMON KEYS
    public static final String CheckError = "CheckError";
    public static final String CheckOK = "CheckOK";

    //APP DELEGATE
    public static final String ADRegionChangedTitle = "ADRegionChangedTitle";
    public static final String ADRegionChangedMessage = "ADRegionChangedMessage";
    public static final String ADRegionChangedOKButtonTitle = "ADRegionChangedOKButtonTitle";
    public static final String ADRegionChangedCancelButtonTitle = "ADRegionChangedCancelButtonTitle";

    /**
     * The language keys follow the same four suffixes as the region keys above: Title, Message,
     * OKButtonTitle and CancelButtonTitle. Adding a suffix to one set only leaves the pairs
     * uneven.
     */
    public static final String ADLanguageChangedTitle = "ADLanguageChangedTitle";
    public static final String ADLanguageChangedMessage = "ADLanguageChangedMessage";
    public static final String ADLanguageChangedOKButtonTitle = "ADLanguageChangedOKButtonTitle";
    public static final String ADLanguageChangedCancelButtonTitle = "ADLanguageChangedCancelButtonTitle";

    public static final String ADRegionChangedLockedMessage = "ADRegionChangedLockedMessage";
    public static final String ADAllowContactsMessage = "ADAllowContactsMessage";
    public static final String ADEUnfilledSettingsAlertViewTitle = "ADEUnfilledSettingsAlertViewTitle";
    public static final String ADEUnfilledSettingsAlertViewMessage = "ADEUnfilledSettingsAlertViewMessage";
    public static final String ADUnsupportedDeviceMessage = "ADUnsupportedDeviceMessage";

    public static final String AppDelegateNeedReEnterAlertViewTitle = "AppDelegateNeedReEnterAlertViewTitle";
    public static final String AppDelegateNeedReEnterAlertViewMessage = "AppDelegateNeedReEnterAlertViewMessage";
    public static final String AppDelegateNeedReEnterAlertViewButtonTitle = "AppDelegateNeedReEnterAlertViewButtonTitle";

    //ALERTS
    public static final String AlertTitleError = "AlertTitleError";
    public static final String AlertTitleSuccess = "AlertTitleSuccess";
    public static final String AlertTitleFailed = "AlertTitleFailed";
    public static final String AlertMessageSendSuccessfully = "AlertMessageSendSuccessfully";
    public static final String AlertMessageInvalidDates = "AlertMessageInvalidDates";
    public static final String AlertMessageInvalidMessageOrSubject = "AlertMessageInvalidMessageOrSubject";
    public static final String AlertMessageDateCannotBeFuture = "AlertMessageDateCannotBeFuture";
    public static final String AlertMessageInvalidEmailAddress = "AlertMessageInvalidEmailAddress";
    public static final String AlertMessageInvalidNumberOfEmails = "AlertMessageInvalidNumberOfEmails";
    public static final String AlertMessageFailedToSend = "AlertMessageFailedToSend";
    public static final String AlertButtonOkTitle = "AlertButtonOkTitle";
    public static final String AlertButtonDismissTitle = "AlertButtonDismissTitle";

    //CARBS CELL OPTIONS
    public static final String CarbsConsumptionEventDeleteOptions = "CarbsConsumptionEventDeleteOptions";

    //CALORIES CELL OPTIONS
    public static final String CaloriesBurntEventDeleteOptions = "CaloriesBurntEventDeleteOptions";

    //AVENTLOG SYNC ERRORS/ALERTS
    public static final String AventLogSyncNoTokenError = "AventLogSyncNoTokenError";
    public static final String AventLogSyncJSONParseError = "AventLogSyncJSONParseError";

    //Diabetes Device Information View
    public static final String DIVCCancelButtonTitle = "DIVCCancelButtonTitle";
    public static final String DIVCDeleteButtonTitle = "DIVCDeleteButtonTitle";

    //CHANNELS
    public static final String CCChannelsTitle = "CCChannelsTitle";
    public static final String CCMessageTextFieldPlaceholder = "CCMessageTextFieldPlaceholder";
    public static final String CCConnectionIssueMessage = "CCConnectionIssueMessage";
    public static final String CCNoInternetConnectionMessage = "CCNoInternetConnectionMessage";
    public static final String CCNoChannelsMessage = "CCNoChannelsMessage";

    public static final String ActivityIntensityValues = "ActivityIntensityValues";

    //ABOUT
    public static final String AVCBuild = "AVCBuild";
    public static final String AVCVersion = "AVCVersion";
    public static final String AVCGMSerial = "AVCGMSerial";
    public static final String AVCGMModel = "AVCGMModel";
    public static final String AVCGMVersion = "AVCGMVersion";
    public static final String AVCAboutCEMarkVisible = "AVCAboutCEMarkVisible";
    public static final String AVCAboutTitle = "AVCAboutTitle";
    public static final String AboutInfoMessage = "AboutInfoMessage";

    //MEDICATION
    public static final String DPBasalMedication = "DPBasalMedication";
    public static final String DPBolusMedication = "DPBolusMedication";
    /**
     * The DPC-prefixed keys differ from the DP keys with the same suffix. For example,
     * DPBasalMedication holds "DPBasalMedication" and DPCBasalMedication holds
     * "DPCBasalMedication". Swapping one for the other selects a different key.
     */
    public static final String DPCBasalMedication = "DPCBasalMedication";
    public static final String DPCBolusMedication = "DPCBolusMedication";

    //TOUR VIEW
    public static final String ATVCTourTitle = "ATVCTourTitle";
    public static final String ATVCNextSlideButtonTitle = "ATVCNextSlideButtonTitle";
    public static final String ATVCPreviousSlideButtonTitle = "ATVCPreviousSlideButtonTitle";

    //Display Preferences
    public static final String DPOffLabel = "DPOffLabel";
    public static final String DPAutoSendHypoNotificationLabel = "DPAutoSendHypoNotificationLabel";
    public static final String DPCarbsUnitsGramsLabel = "DPCarbsUnitsGramsLabel";
    public static final String DPCarbsUnitsOzLabel = "DPCarbsUnitsOzLabel";
    public static final String DPCarbsUnitsMealExchangeLabel = "DPCarbsUnitsMealExchangeLabel";
    public static final String DPCarbsUnitsOfCarbsLabel = "DPCarbsUnitsOfCarbsLabel";

    //Display Preferences Edit
    public static final String DPCaregiverContact = "DPCaregiverContact";
    public static final String DPCaregiverInformation = "DPCaregiverInformation";
    public static final String DPHypoContact = "DPHypoContact";

    //Diabetes Profile
    public static final String DPInsulinTreatment = "DPInsulinTreatment";
    public static final String DPOralMedication = "DPOralMedication";
    public static final String DPGeneralTargetRange = "DPGeneralTargetRange";
    public static final String DPICAlertTitle = "DPICAlertTitle";
    public static final String DPICAlertMessage = "DPICAlertMessage";
    public static final String DPICAlertApprove = "DPICAlertApprove";
    public static final String DPICAlertCancel = "DPICAlertCancel";

    //Display Preferences Table Cells
    public static final String DPBloodGlucoseThresholds = "DPBloodGlucoseThresholds";
    public static final String DPBloodGlucose = "DPBloodGlucose";
    public static final String DPBedtimeTargetRange = "DPBedtimeTargetRange";
    public static final String DPInsulinManagement = "DPInsulinManagement";
    public static final String DPReportedA1C = "DPReportedA1C";
    public static final String DPCarbsUnits = "DPCarbsUnits";

    public static final String A1CTitle = "A1CTitle";
    public static final String DPA1CValue = "DPA1CValue";
    public static final String DPA1CDate = "DPA1CDate";
    public static final String DPTotalDailyDose = "DPTotalDailyDose";
    public static final String DPUnits = "DPUnits";
    public static final String DPBasalDailyDosage = "DPBasalDailyDosage";
    public static final String DPCorrectionFactor = "DPCorrectionFactor";
    public static final String DPDiabetesType = "DPDiabetesType";
    public static final String DPDiagnosedSince = "DPDiagnosedSince";
    public static final String DPHypoWarning = "DPHypoWarning";
    public static final String DPCHypoWarningTresholdAlertMessage = "DPCHypoWarningTresholdAlertMessage";
    public static final String DPHyperWarning = "DPHyperWarning";
    public static final String DPCTresholdEditAlertMessage = "DPCTresholdEditAlertMessage";
    public static final String DPCarbsInsulinRatio = "DPCarbsInsulinRatio";
    public static final String DPCarbsUnitsGramsCellLabel = "DPCarbsUnitsGramsCellLabel";
    public static final String DPCarbsUnitsOzCellLabel = "DPCarbsUnitsOzCellLabel";
    public static final String DPCarbsUnitsExchangesCellLabel = "DPCarbsUnitsExchangesCellLabel";
    public static final String DPDiabetesProfile = "DPDiabetesProfile";
    public static final String DPDiabetesProfileSetMyGoals = "DPDiabetesProfileSetMyGoals";
    public static final String DPPreMealTargetRange = "DPPreMealTargetRange";

    //Display Preferences Edit
    public static final String DPCA1CDate = "DPCA1CDate";
    public static final String DPCA1CValue = "DPCA1CValue";
    public static final String DPCBasalDailyDosage = "DPCBasalDailyDosage";
    public static final String DPCBedtimeTargetRange = "DPCBedtimeTargetRange";
    public static final String DPCBloodGlucose = "DPCBloodGlucose";
    public static final String DPCCarbsInsulinRatio = "DPCCarbsInsulinRatio";
    public static final String DPCCarbsUnits = "DPCCarbsUnits";
    public static final String DPCCorrectionFactor = "DPCCorrectionFactor";
    public static final String DPCDIA = "DPCDIA";
    public static final String DPCDiabetesType = "DPCDiabetesType";
    public static final String DPCDiagnosedSince = "DPCDiagnosedSince";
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
    public static final String DPCUpperLabel = "DPCUpperLabel";
    public static final String DPCWeightTarget = "DPCWeightTarget";
    public static final String DPCLowerLabel = "DPCLowerLabel";
    public static final String DPCSaveButton = "DPCSaveButton";
    public static final String DPCCloseButton = "DPCCloseButton";

    //Health Tutor
    public static final String DHTHowToTitle = "DHTHowToTitle";
    public static final String DHTHowToMeasureLabel = "DHTHowToMeasureLabel";
    public static final String DHTHowToReplaceLancet = "DHTHowToReplaceLancet";
    public static final String DHTDarioAppLabel = "DHTDarioAppLabel";
    public static final String DHTMeterAssembly = "DHTMeterAssembly";
    public static final String DHTUnboxing  = "DHTUnboxing";
    public static final String DHTHowToWalthrough = "DHTHowToWalthrough";
    public static final String DHTHowToMeasureVideoURL = "DHTHowToMeasureVideoURL";
    public static final String DHTHowToReplaceVideoURL = "DHTHowToReplaceVideoURL";

    //Data Range Controller
    public static final String DRCDateCloseButtonLabel = "DRCDateCloseButtonLabel";
    public static final String DRCDateRangeLabel = "DRCDateRangeLabel";
    public static final String DRCRangeLabel = "DRCRangeLabel";
    public static final String DRCSStartDateLabel = "DRCSStartDateLabel";
    public static final String DRCEndDateabel = "DRCEndDateabel";
    public static final String DRCStartLabel = "DRCStartLabel";
    public static final String DRCEndLabel = "DRCEndLabel";
    public static final String DRCFromLabel = "DRCFromLabel";
    public static final String DRCToLabel = "DRCToLabel";
    public static final String DRCCloseButtonLabel = "DRCCloseButtonLabel";

    //Data Quality Events Controller
    public static final String DQDECForLabel = "DQDECForLabel";

    public static final String DPWeightGoal = "DPWeightGoal";
    public static final String DPPostMealTargetRange = "DPPostMealTargetRange";
    public static final String DPFastingTargetRange = "DPFastingTargetRange";
    public static final String DPDIAName = "DPDIAName";

    //AER
    public static final String AERMainTitle = "AERMainTitle";
    public static final String AERLable = "AERLable";
    public static final String AERNoneLabel = "AERNoneLabel";
    /**
     * A dot cannot appear in a Java identifier, so these names spell the decimal point as "dot".
     * For example, AER1dot5HoursLabel holds "AER1dot5HoursLabel" for 1.5 hours. The value keeps
     * the same spelling as the name. Declaration order here is not numeric order: 1.5 comes before
     * 1.0, and 6.0 before 2.5.
     */
    public static final String AER1dot5HoursLabel = "AER1dot5HoursLabel";
    public static final String AER1dot0HoursLabel = "AER1dot0HoursLabel";
    public static final String AER2dot0HoursLabel = "AER2dot0HoursLabel";
    public static final String AER6dot0HoursLabel = "AER6dot0HoursLabel";
    public static final String AER2dot5HoursLabel = "AER2dot5HoursLabel";
    public static final String AER4dot0HoursLabel = "AER4dot0HoursLabel";

    //Drivers Settings
    public static final String DSHeaderLabel = "DSHeaderLabel";
    public static final String DSErrorLabel = "DSErrorLabel";
    public static final String DSMusicVolumeMaximumLabel = "DSMusicVolumeMaximumLabel";
    public static final String DSRingerAndAlertsVolumeMaximumLabel = "DSRingerAndAlertsVolumeMaximumLabel";
    public static final String DSAudioBalanceLabel = "DSAudioBalanceLabel";
    public static final String DSBalanceLeftRightAudioLabel = "DSBalanceLeftRightAudioLabel";
    public static final String DSGoToSettingsLabel = "DSGoToSettingsLabel";
    public static final String DSTapAccessibilityLabel = "DSTapAccessibilityLabel";
    public static final String DSAcessToMicLabel = "DSAcessToMicLabel";
    public static final String DSSwitchOnDarioLabel = "DSSwitchOnDarioLabel";
    public static final String DSRingerToMaximumLabel = "DSRingerToMaximumLabel";
    public static final String DSSwitchOffMonoAudioLabel = "DSSwitchOffMonoAudioLabel";
    public static final String DSTapGeneralLabel = "DSTapGeneralLabel";
    public static final String DSSwitchOffEUVolumeLimitLabel = "DSSwitchOffEUVolumeLimitLabel";
    public static final String DSOpenDarioAndTryAgainLabel = "DSOpenDarioAndTryAgainLabel";
    public static final String DSDoItFirstLabel = "DSDoItFirstLabel";
    public static final String DSConnectingLabel = "DSConnectingLabel";

    //Food Item Controller
    public static final String CUGOButtonTitle = "CUGOButtonTitle";
    public static final String CUCloseButtonTitle = "CUCloseButtonTitle";

    //Units Modifier
    public static final String CUErrorMessage = "CUErrorMessage";
    public static final String CUErrorMessageTitle = "CUErrorMessageTitle";

    //CaloriesHeader
    public static final String Beforemeal ="Beforemeal";
    public static final String Aftermeal ="Aftermeal";

    //Contact Us
    public static final String ContactUsLabel = "ContactUsLabel";
    public static final String ContactUsOrderLinkText = "ContactUsOrderLinkText";
    public static final String ContactUsURLButtonTitle = "ContactUsURLButtonTitle";
    public static final String ContactUsCallButtonTitle = "ContactUsCallButtonTitle";
    public static final String ContactUsCallButtonDescription = "ContactUsCallButtonDescription";
    public static final String ContactUsCloseButtonTitle = "ContactUsCloseButtonTitle";
    public static final String ContactUsURL = "ContactUsURL";

    // Dario Insulin Config
    public static final String DIVCAddANoteHereTitle = "DIVCAddANoteHereTitle";
    public static final String DIVCPopUpCantDeleteTitleText = "DIVCPopUpCantDeleteTitleText";
    public static final String DIVCPopUpCantDeleteMessageText = "DIVCPopUpCantDeleteMessageText";
    public static final String DIVCPopUpCantDeleteButtonTitleText = "DIVCPopUpCantDeleteButtonTitleText";

    // Berlinsulin
    public static final String Berlinsulin_H_10_90 = "Berlinsulin_H_10_90";
    public static final String Berlinsulin_H_20_80 = "Berlinsulin_H_20_80";
    public static final String Berlinsulin_H_30_70 = "Berlinsulin_H_30_70";
    public static final String Berlinsulin_H_40_60 = "Berlinsulin_H_40_60";
    public static final String Berlinsulin_H_50_50 = "Berlinsulin_H_50_50";
    public static final String Berlinsulin_H_Normal =  "Berlinsulin_H_Normal";

    /**
     * Like every entry in this class, the value is the key's name and not its content. The content
     * is whatever is stored under "AndroidSupportedModels" elsewhere.
     */
    public static final String AndroidSupportedModels = "AndroidSupportedModels";
    public static final String CA = "CA";
    public static final String DE = "DE";
    public static final String AU = "AU";
}
