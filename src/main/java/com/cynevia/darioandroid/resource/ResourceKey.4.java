package com.cynevia.darioandroid.resource;

// Public string constants that serve as localization keys, each holding its own name as its value
// (LogbookAvg's value ends with a period).
public class ResourceKey {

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
}
