package com.cynevia.darioandroid.resource;

/**
 * Public constants that name localized resource keys for labels, alerts, menus, goals and statistics.
 */
public class ResourceKey {

    /**
     * Each field is a compile-time String constant, so Java copies its value into every class that
     * reads it. After a value changes, those classes must be recompiled or they keep the old
     * string. Apart from the fields commented below, each value equals its field name, which lets
     * a key be found from either side.
     */
    public static final String Error                                                = "Error";
    public static final String ES                                                   = "ES";
    //Email Confirmation
    public static final String EmailConfirmationCodeMessage                         = "EmailConfirmationCodeMessage";
    public static final String EmailConfirmationResendCodeButtonLabel               = "EmailConfirmationResendCodeButtonLabel";
    public static final String EmailConfirmationResendCodeSMSButtonLabel            = "EmailConfirmationResendCodeSMSButtonLabel";
    public static final String EmailConfirmationSendingCodeProgressMessage          = "EmailConfirmationSendingCodeProgressMessage";
    //ECSearch
    public static final String ECSearchAlertTitle                                   = "ECSearchAlertTitle";
    public static final String ECSearchMessage                                      = "ECSearchMessage";
    public static final String ECSearchApprove                                      = "ECSearchApprove";
    public static final String ECItemNotFoundAlertMessage                           = "ECItemNotFoundAlertMessage";
    public static final String ECAddFoodButtonTitle                                 = "ECAddFoodButtonTitle";
    //ExtendedCarbs
    public static final String ExtendedCarbsErrorMessageTitle                       = "ExtendedCarbsErrorMessageTitle";
    public static final String ExtendedCarbsErrorCloseButtonTitle                   = "ExtendedCarbsErrorCloseButtonTitle";
    //ExtentedCarbs - FoodItem
    public static final String ExtendedCarbsAddNewFoodItemTitle                     = "ExtendedCarbsAddNewFoodItemTitle";
    public static final String ExtendedCarbsEditFoodItemTitle                       = "ExtendedCarbsEditFoodItemTitle";
    public static final String ExtendedCarbsAddNewComboFoodItemTitle                = "ExtendedCarbsAddNewComboFoodItemTitle";
    public static final String ExtendedCarbsEditComboFoodItemTitle                  = "ExtendedCarbsEditComboFoodItemTitle";
    //ExtendedCaloriesRunKeeperConnection
    public static final String ExtendedCaloriesRunKeeperConnectionErrorLabel        = "ExtendedCaloriesRunKeeperConnectionErrorLabel";
    //ExtendedCaloriesSelector
    public static final String ExtendedCaloriesSelectorTitle                        = "ExtendedCaloriesSelectorTitle";
    public static final String ExtendedCaloriesAllLabel                             = "ExtendedCaloriesAllLabel";
    public static final String ExtendedCaloriesQuickCaloriesCellTitle               = "ExtendedCaloriesQuickCaloriesCellTitle";
    public static final String ExtendedCaloriesRecentLabel                          = "ExtendedCaloriesRecentLabel";
    public static final String ExtendedCaloriesFitnessLabel                         = "ExtendedCaloriesFitnessLabel";
    public static final String ExtendedCaloriesSelectorCloseLabel                   = "ExtendedCaloriesSelectorCloseLabel";
    //Extended Calories
    public static final String ExtendedCaloriesTitle                                = "ExtendedCaloriesTitle";
    //Event Log Radial Info
    public static final String EventLogRadialInfoClose                              = "EventLogRadialInfoClose";
    public static final String EventLogRadialInfoMessage                            = "EventLogRadialInfoMessage";
    public static final String EventLogRadialInfoTitle                              = "EventLogRadialInfoTitle";
    //Event Log View Controller
    public static final String EventLogViewControllerTodayTitle                     = "EventLogViewControllerTodayTitle";
    //Delete View
    public static final String DeleteViewAddNoteTitle                               = "DeleteViewAddNoteTitle";
    //ELVC
    public static final String ELVCDropDownFullDaysTitleLabel                       = "ELVCDropDownFullDaysTitleLabel";
    public static final String ELVCFullDaysTitleLabel                               = "ELVCFullDaysTitleLabel";
    /**
     * Each alert key here has a Landscape counterpart with its own value. Portrait and landscape
     * text are looked up separately, and both need a resource entry.
     */
    public static final String ELVCGraphShowAlertViewMessage                        = "ELVCGraphShowAlertViewMessage";
    public static final String ELVCGraphShowAlertViewMessageLandscape               = "ELVCGraphShowAlertViewMessageLandscape";
    public static final String ELVCGraphShowAlertViewTitle                          = "ELVCGraphShowAlertViewTitle";
    public static final String ELVCGraphShowAlertViewTitleLandscape                 = "ELVCGraphShowAlertViewTitleLandscape";
    public static final String ELVCEventChartTitleLabel                             = "ELVCEventChartTitleLabel";
    //ELRVC
    public static final String ELRVCDarioTabControllerMainRadialLogViewTitle        = "ELRVCDarioTabControllerMainRadialLogViewTitle";
    /**
     * The three radio button labels differ only in the hour count (24, 48, 72). Nothing here
     * builds a key from a number, so another period needs its own constant.
     */
    public static final String ELRVCRadioButton24Hours                              = "ELRVCRadioButton24Hours";
    public static final String ELRVCRadioButton48Hours                              = "ELRVCRadioButton48Hours";
    public static final String ELRVCRadioButton72Hours                              = "ELRVCRadioButton72Hours";
    
    
    //Statictics Controller
    public static final String DashboardStatisticsBalancedDays                      = "DashboardStatisticsBalancedDays";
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
     * The period keys differ in case: "7Days" has a capital D, while "30days", "90days", "24hours"
     * and the range keys are lowercase. Values must stay exactly as written, because a key in
     * different case is a different string.
     */
    public static final String DashboardStatistics7Days                             = "DashboardStatistics7Days";
    public static final String DashboardStatistics30days                            = "DashboardStatistics30days";
    public static final String DashboardStatistics90days                            = "DashboardStatistics90days";
    /**
     * Ranges are joined with an underscore, so 180 to 270 days becomes "180_270". This keeps value
     * and field name identical, since a field name cannot contain a hyphen. Field order has no
     * effect on lookup, so 90_180 appearing after the longer ranges changes nothing.
     */
    public static final String DashboardStatistics180_270days                       = "DashboardStatistics180_270days";
    public static final String DashboardStatistics270_360days                       = "DashboardStatistics270_360days";
    public static final String DashboardStatistics90_180days                        = "DashboardStatistics90_180days";
    public static final String DashboardStatistics24hours                           = "DashboardStatistics24hours";
    public static final String DashboardStatistics                                  = "DashboardStatistics";
    public static final String  DashboardStatisticsLowest                           = "DashboardStatisticsLowest";
    public static final String  DashboardStatisticsHighest                          = "DashboardStatisticsHighest";
    public static final String DashboardStatisticsHypers                            = "DashboardStatisticsHypers";
    public static final String DashboardStatisticsHypos                             = "DashboardStatisticsHypos";
    public static final String DashboardStatisticsInRange                           = "DashboardStatisticsInRange";
    public static final String DashboardStatisticsAboveRange                        = "DashboardStatisticsAboveRange";
    public static final String DashboardStatisticsBelowRange                        = "DashboardStatisticsBelowRange";
    public static final String DashboardStatisticsUpToDate                          = "DashboardStatisticsUpToDate";
    public static final String DashboardStatisticsMealBedtime                       = "DashboardStatisticsMealBedtime";
    public static final String DashboardStatisticsMealFasting                       = "DashboardStatisticsMealFasting";
    public static final String DashboardStatisticsMealPost                          = "DashboardStatisticsMealPost";
    public static final String DashboardStatisticsMealPre                           = "DashboardStatisticsMealPre";
    public static final String DashboardStatisticsMealGeneral                       = "DashboardStatisticsMealGeneral";

    //Dario Alert View
    public static final String DarioAlertViewCloseButtonTitle                       = "DarioAlertViewCloseButtonTitle";
    public static final String DarioAlertViewUnachievedGoal                         = "DarioAlertViewUnachievedGoal";
    public static final String DarioAlertViewTryAgain                               = "DarioAlertViewTryAgain";

    //Dario Menu
    public static final String DarioMenuHi                                          = "DarioMenuHi";
    public static final String DarioMenuNewsItem                                    = "DarioMenuNewsItem";
    public static final String DarioMenuItemTitleA1C                                = "DarioMenuItemTitleA1C";
    public static final String DarioMenuItemTitleAbout                              = "DarioMenuItemTitleAbout";
    public static final String DarioMenuItemTitleAccountSettings                    = "DarioMenuItemTitleAccountSettings";
    public static final String DarioMenuItemTitleActivityProfile                    = "DarioMenuItemTitleActivityProfile";
    public static final String DarioMenuItemTitleAnalytics                          = "DarioMenuItemTitleAnalytics";
    public static final String DarioMenuItemTitleAppGuide                           = "DarioMenuItemTitleAppGuide";
    /**
     * The stored key is "DarioMenuItemTitleShareContactUs", not the field name. The resource entry
     * must exist under that longer string. Renaming the field leaves the lookup unchanged, and
     * editing the string alone breaks the match with existing resources.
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

    public static final String DoubleBackPressHintMessage                           = "DoubleBackPressHintMessage";

    public static final String DSTapVolumeLimit                                     = "DSTapVolumeLimit";

    public static final String DefaultBGUnitsByArea                                 = "DefaultBGUnitsByArea";

    public static final String DiabetProfileUnitsChangeAlertTitle                   = "DiabetProfileUnitsChangeAlertTitle";
    public static final String DiabetProfileUnitsChangeAlertMessageBody             = "DiabetProfileUnitsChangeAlertMessageBody";

    /**
     * Although the class comment speaks of labels, these Disable keys, like DefaultBGUnitsByArea
     * above, are named as settings. This class only holds their names; how a value under them is
     * read is decided where they are used.
     */
    public static final String DisableBGUnitsChangingSetting                        = "DisableBGUnitsChangingSetting";
    public static final String DisableRegionChangingSetting                         = "DisableRegionChangingSetting";
    public static final String DisablePhoneLock                                     = "DisablePhoneLock";
    public static final String DisableDisposableCover                               = "DisableDisposableCover";
    public static final String DisableCorrectionFactor                              = "DisableCorrectionFactor";
    public static final String DisableICPopupSuggestedDosage                        = "DisableICPopupSuggestedDosage";
    public static final String DisableGMServer                                      = "DisableGMServer";
    public static final String DisableGMServerIOS                                   = "DisableGMServerIOS";
    public static final String DisableInsightsController                            = "DisableInsightsController";
    public static final String DisableA1CController                                 = "DisableA1CController";
    public static final String DisableUserActivation                                = "DisableUserActivation";

    /**
     * Unlike the other constants, this value is lowercase and hyphenated rather than a copy of the
     * field name, so any store read with it must use "disposable-cover" exactly. The nearby
     * DisableDisposableCover is a separate key with its own value.
     */
    public static final String DisposableCoverKey                                   = "disposable-cover";

    public static final String DarioSwitchOnTitle                                   = "DarioSwitchOnTitle";
    public static final String DarioSwitchOffTitle                                  = "DarioSwitchOffTitle";

    public static final String DarioTabControllerButtonBack                         = "DarioTabControllerButtonBack";
    public static final String DarioTabControllerButtonCancel                       = "DarioTabControllerButtonCancel";
    public static final String DarioTabControllerButtonDone                         = "DarioTabControllerButtonDone";
    public static final String DarioTabControllerButtonShare                        = "DarioTabControllerButtonShare";
    public static final String DarioTabControllerTitleForSyncProgressView           = "DarioTabControllerTitleForSyncProgressView";
    public static final String DarioTabControllerNeedToSyncAlertTitle               = "DarioTabControllerNeedToSyncAlertTitle";
    public static final String DarioTabControllerNeedToSyncAlertMessage             = "DarioTabControllerNeedToSyncAlertMessage";
    public static final String DarioTabControllerNeedToSyncAlertCancelButton        = "DarioTabControllerNeedToSyncAlertCancelButton";
    public static final String DarioTabControllerNeedToSyncAlertShowSettingsButton  = "DarioTabControllerNeedToSyncAlertShowSettingsButton";
    public static final String DarioTabControllerMeasureMenuButton                  = "DarioTabControllerMeasureMenuButton";
    public static final String DarioTabControllerCalculatorMenuButton               = "DarioTabControllerCalculatorMenuButton";
    public static final String DarioTabControllerDataMenuButton                     = "DarioTabControllerDataMenuButton";
    public static final String DarioTabControllerSettingsMenuButton                 = "DarioTabControllerSettingsMenuButton";

    public static final String DarioTabButtonFactoryNextButtonTitle                 = "DarioTabButtonFactoryNextButtonTitle";
    public static final String DarioTabButtonFactorySkipButtonTitle                 = "DarioTabButtonFactorySkipButtonTitle";

    public static final String DarioTabTypeLogTitle                                 = "DarioTabTypeLogTitle";

    public static final String DarioInputValueAlertViewMessage                      = "DarioInputValueAlertViewMessage";
    public static final String DarioInputValueAlertMessageForUpperRange             = "DarioInputValueAlertMessageForUpperRange";
    public static final String DarioInputValueAlertMessageForLowerRange             = "DarioInputValueAlertMessageForLowerRange";

    public static final String DarioOrderLink                                       = "DarioOrderLink";

    public static final String DatePickerCancelBtnTitle                             = "DatePickerCancelBtnTitle";
    public static final String DatePickerDoneBtnTitle                               = "DatePickerDoneBtnTitle";

    public static final String DashboardMyBadges                                    = "DashboardMyBadges";

    public static final String DashboardME                                          = "DashboardME";

    /**
     * Goals come as parallel sets of Title, Description and Success keys that use the same ten
     * goal names in the same order. A new goal needs an entry in each set, and its name must be
     * spelled the same way in all three so the keys line up.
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
     * These four keys are shared by every goal rather than repeated per goal, unlike the sets
     * above.
     */
    public static final String DashboardGoalFailTitle                               = "DashboardGoalFailTitle";
    public static final String DashboardGoalFailText                                = "DashboardGoalFailText";
    public static final String DashboardGoalFailTryAgain                            = "DashboardGoalFailTryAgain";
    public static final String DashboardGoalFailCancel                              = "DashboardGoalFailCancel";

    public static final String DashboardGoalGoButtonTitle                           = "DashboardGoalGoButtonTitle";

    public static final String DashboardGoals                                       = "DashboardGoals";
    public static final String DashboardBalancedDaysInARow                          = "DashboardBalancedDaysInARow";
    public static final String DashboardGoalsTitle                                  = "DashboardGoalsTitle";
    public static final String DashboardYoudBetterStartWorking                      = "DashboardYoudBetterStartWorking";
    public static final String DataEntryMainMenuNavBarTitle                         = "DataEntryMainMenuNavBarTitle";
    public static final String DataEntryMainMenuHeaderLabelText                     = "DataEntryMainMenuHeaderLabelText";
    public static final String DataEntryMainMenuGlucoseMeasurementButtonTitle       = "DataEntryMainMenuGlucoseMeasurementButtonTitle";
    public static final String DataEntryMainMenuMedicationButtonTitle               = "DataEntryMainMenuMedicationButtonTitle";
    public static final String DataEntryMainMenuFoodButtonTitle                     = "DataEntryMainMenuFoodButtonTitle";
    public static final String DataEntryMainMenuPhysicalActivityButtonTitle         = "DataEntryMainMenuPhysicalActivityButtonTitle";
    public static final String DataEntryMainMenuNotesTitle                          = "DataEntryMainMenuNotesTitle";
    public static final String DataEntryMainMenuCancelButtonTitle                   = "DataEntryMainMenuCancelButtonTitle";
    public static final String DSTapMicrophoneLabel                                 = "DSTapMicrophoneLabel";
    public static final String DSTapSoundsLabel                                     = "DSTapSoundsLabel";
    public static final String DSTapPrivacyLabel                                    = "DSTapPrivacyLabel";
    public static final String DSTapMusicLabel                                      = "DSTapMusicLabel";
    public static final String DSTobBoxExplanation                                  = "DSTobBoxExplanation";
    public static final String DSTobBoxExplanationAndroidNoSupport                  = "DSTobBoxExplanationAndroidNoSupport";

}
