package com.cynevia.darioandroid.resource;

/**
 * Holds the string keys used by the resource package. Every field is a public static final String
 * set to a literal, so Java inlines each value into the classes that use it at compile time.
 * Changing a value therefore takes effect only in classes that are recompiled. Most values spell
 * out their own field name, and key lookup compares the value, not the field name. Renaming a
 * field leaves the key it stands for unchanged, and editing a value breaks the match with whatever
 * entry carried the old text.
 */
public class ResourceKey {


    /**
     * The values here repeat their field names exactly. A new key should follow the same pattern
     * so the field and the text it names stay in step.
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
    public static final String FBCAlertViewFailedToConnectMessage = "FBCAlertViewFailedToConnectMessage";
    public static final String FBCAlertViewFailedToConnectButton = "FBCAlertViewFailedToConnectButton";

	/*
	 * FBCAlertViewFailedToPOst
	 */
    public static final String FBCAlertViewFailedToPostTitle = "FBCAlertViewFailedToPostTitle";
    public static final String FBCAlertViewFailedToPostMessage = "FBCAlertViewFailedToPostMessage";
    public static final String FBCAlertViewFailedToPostButton = "FBCAlertViewFailedToPostButton";

	/*
	 * FBCAlertViewPostedSuccessfully
	 */
    public static final String FBCAlertViewPostedSuccessfullyTitle = "FBCAlertViewPostedSuccessfullyTitle";
    public static final String FBCAlertViewPostedSuccessfullyMessage = "FBCAlertViewPostedSuccessfullyMessage";
    public static final String FBCAlertViewPostedSuccessfullyButton = "FBCAlertViewPostedSuccessfullyButton";

    public static final String FEFMainFavoritesViewTitle = "FEFMainFavoritesViewTitle";
    public static final String FEFMainFavoritesViewMessageNoFavorites = "FEFMainFavoritesViewMessageNoFavorites";

    public static final String FEMMAddFoodMainTitle = "FEMMAddFoodMainTitle";

    /*
	 * FoodEntry - Button Custom Views
	 */
    public static final String FEButtonTimeAndDateTitleLabel = "FEButtonTimeAndDateTitleLabel";
    public static final String FEButtonServingsTitleLabel = "FEButtonServingsTitleLabel";

    public static final String FECaloriesKcalTitleText = "FECaloriesKcalTitleText";
    public static final String FELabelCaloriesTitleText = "FELabelCaloriesTitleText";
    public static final String FELabelCarbsTitleText = "FELabelCarbsTitleText";
    public static final String FELabelFatTitleText = "FELabelFatTitleText";
    public static final String FELabelMoreNutritionValuesTitleText = "FELabelMoreNutritionValuesTitleText";

    public static final String FEMainViewTitleLabel = "FEMainViewTitleLabel";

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
    public static final String GMBadStripTypeIncompatible = "GMBadStripTypeIncompatible";
    public static final String GMBadStripTypeSoiled = "GMBadStripTypeSoiled";
    public static final String GMBadStripTypeInsufficientBlood = "GMBadStripTypeInsufficientBlood";
    public static final String GMBadStripTypeIncorrectInsertion = "GMBadStripTypeIncorrectInsertion";

    public static final String GMMeasurementErrorValueOutOfRange = "GMMeasurementErrorValueOutOfRange";
    public static final String GMInsertedStripPluggedIn = "GMInsertedStripPluggedIn";
    public static final String GMInsertedGlucometerPluggedIn = "GMInsertedGlucometerPluggedIn";

    public static final String GMServerTemperatureUnit = "GMServerTemperatureUnit";
    public static final String GMMeasurementHypoAlert = "GMMeasurementHypoAlert";

    public static final String FESFNoSearchResultsFoundMessage = "FESFNoSearchResultsFoundMessage";

    public static final String FoodEntryAddFoodCarbsWeightTitle = "FoodEntryAddFoodCarbsWeightTitle";
    public static final String FoodEntryAddTitle = "FoodEntryAddTitle";
    public static final String FoodEntryAddFoodTitle = "FoodEntryAddFoodTitle";
    public static final String FoodEntryAddFoodTimeDataCellTitle = "FoodEntryAddFoodTimeDataCellTitle";

    public static final String FoodEntryAteTooMuchTitle = "FoodEntryAteTooMuchTitle";
    public static final String FoodEntryDrankAlcoholTitle = "FoodEntryDrankAlcoholTitle";
    public static final String FoodEntrySkippedMealTitle = "FoodEntrySkippedMealTitle";

    public static final String FoodMenuTitle = "FoodMenuTitle";

    public static final String FESFLoadFodProgressMessage = "FESFLoadFodProgressMessage";
    public static final String FESFSearchFoodsSearchTextFieldTitle = "FESFSearchFoodsSearchTextFieldTitle";
    public static final String FESFSearchFoodsViewMainTitle = "FESFSearchFoodsViewMainTitle";

    public static final String FEMMDarioTabControllerMainTitle = "FEMMDarioTabControllerMainTitle";

    public static final String FEMMSearchFoodButtonTitle = "FEMMSearchFoodButtonTitle";
    public static final String FEMMFavoritesButtonTitle = "FEMMFavoritesButtonTitle";
    public static final String FEMMQuickCarbsButtonTitle = "FEMMQuickCarbsButtonTitle";

    public static final String FESFAlertViewFailedToSearchFoodMessage = "FESFAlertViewFailedToSearchFoodMessage";
    public static final String FESFAlertViewFailedToSearchFoodTitle = "FESFAlertViewFailedToSearchFoodTitle";

    public static final String FESFPopUpMessageLabel = "FESFPopUpMessageLabel";
    public static final String FESFPopUpTitleLabel = "FESFPopUpTitleLabel";
    public static final String FESFPopUpRightButtonTitle = "FESFPopUpRightButtonTitle";

    public static final String FoodEntryPopUpMessageLabel = "FoodEntryPopUpMessageLabel";
    public static final String FoodEntryPopUpTitleLabel = "FoodEntryPopUpTitleLabel";
    public static final String FoodEntryPopUpRightButtonTitle = "FoodEntryPopUpRightButtonTitle";

    public static final String FoodEntryGlucoseMeasurementAddNotePlaceholder = "FoodEntryGlucoseMeasurementAddNotePlaceholder";

    public static final String FillDiabetesSettingsNotificationTitleText = "FillDiabetesSettingsNotificationTitleText";
    public static final String FillSettingsNotificationTitleText = "FillSettingsNotificationTitleText";
    public static final String FillSettingsNotificationMessageText = "FillSettingsNotificationMessageText";
    public static final String FillSettingsNotificationBtnCancelText = "FillSettingsNotificationBtnCancelText";
    public static final String FillSettingsNotificationBtnOKText = "FillSettingsNotificationBtnOKText";

    public static final String GetStartedNameHint = "GetStartedNameHint";

    public static final String GlucoseMeasurementViewTitle = "GlucoseMeasurementViewTitle";

    public static final String HVCViewInstructionTutorial = "HVCViewInstructionTutorial";

    public static final String IPTitle = "IPTitle";
    public static final String IPAlertTitle = "IPAlertTitle";

    /**
     * These are key strings, not boolean values. Whatever true or false they stand for comes from
     * the entry they name, not from this class.
     */
    public static final String IsPhoneEnabledForSignup = "IsPhoneEnabledForSignup";
    public static final String IsPhoneMandatoryForRegion = "IsPhoneMandatoryForRegion";
    public static final String IsPhoneMandatoryForSignup = "IsPhoneMandatoryForSignup";

    public static final String LSCGetStartedButtonTitle = "LSCGetStartedButtonTitle";

    //LVC - Facebook
    public static final String LVCFacebookMessageText = "LVCFacebookMessageText";
    public static final String LVCFacebookMessageTitle = "LVCFacebookMessageTitle";
    public static final String LVCFacebookMessageTermsString = "LVCFacebookMessageTermsString";
    public static final String LVCFacebookMessageConnectButtonText="LVCFacebookMessageConnectButtonText";

    public static final String LVCheckUserExisting = "LVCheckUserExisting";

    public static final String LVCForgotPassLabel = "LVCForgotPassLabel";
    public static final String LVCMailHintLabel = "LVCMailHintLabel";

    public static final String FEMMFatSecretCredentialsFailureAlertViewTitle = "FEMMFatSecretCredentialsFailureAlertViewTitle";
    public static final String FEMMFatSecretCredentialsFailureAlertViewMessage = "FEMMFatSecretCredentialsFailureAlertViewMessage";

    public static final String FEMMDarioTabControllerBackButtonTitle = "FEMMDarioTabControllerBackButtonTitle";
    /**
     * These two-letter fields hold their own names as values. Like the other keys, they are
     * case-sensitive strings.
     */
    public static final String FR ="FR";
    public static final String GB ="GB";
    public static final String HI ="HI";
    public static final String IL ="IL";
    public static final String IT ="IT";
    public static final String LO ="LO";

    /**
     * Insulin keys keep their exact spelling and letter case. Insuman_RAPID and
     * Insuman_rapid_short are separate strings, and string comparison is case-sensitive, so
     * normalising the case of either value would change which entry it matches.
     */
    public static final String Humalog_Lispro =  "Humalog_Lispro";
    public static final String Insulin_Actraphane_HM_10_90 =  "Insulin_Actraphane_HM_10_90";
    public static final String Insulin_Actraphane_HM_20_80 =  "Insulin_Actraphane_HM_20/80";
    public static final String Insulin_Actraphane_HM_30_70 =  "Insulin_Actraphane_HM_30_70";
    public static final String Insulin_Actraphane_HM_40_60 =  "Insulin_Actraphane_HM_40_60";
    public static final String Insulin_Actraphane_HM_50_50 =  "Insulin_Actraphane_HM_50_50";
    public static final String Insulin_Actrapid_HM =  "Insulin_Actrapid_HM";
    public static final String Insuman_COMB_15 =  "Insuman_COMB_15";
    public static final String Insuman_COMB_25 =  "Insuman_COMB_25";
    public static final String Insuman_COMB_50 =  "Insuman_COMB_50";
    public static final String Insuman_RAPID =  "Insuman_RAPID";
    public static final String Insuman_rapid_short =  "Insuman_rapid_short";
    public static final String GlobalInsulinList =  "GlobalInsulinList";

    public static final String HVCViewMeasurementProcess =  "HVCViewMeasurementProcess";
    public static final String HVCTourTitleLabel =  "HVCTourTitleLabel";

    public static final String IPpercentOccurent ="IPpercentOccurent";
    public static final String IPCloseButtonTitle ="IPCloseButtonTitle";
    public static final String IPTapToViewStatistics ="IPTapToViewStatistics";
    /**
     * The low-measurement keys are split by count into zero, one, and two-or-more variants. A
     * caller has to pick one of the three by count rather than pluralising a single text.
     */
    public static final String IPLowCount ="IPLowCount";
    public static final String IPNoLowMeasurements ="IPNoLowMeasurements";
    public static final String IPOneLowMeasurements ="IPOneLowMeasurements";
    public static final String IPTwoOrMoreLowMeasurements ="IPTwoOrMoreLowMeasurements";

    public static final String IPWeightGoalTitle ="IPWeightGoalTitle";
    public static final String IPWeightGoalActionButton ="IPWeightGoalActionButton";
    /**
     * Message2 is declared before Message1. Declaration order has no effect because each field is
     * an independent constant.
     */
    public static final String IPWeightGoalMessage2 ="IPWeightGoalMessage2";
    public static final String IPWeightGoalMessage1 ="IPWeightGoalMessage1";

    public static final String IPDiabetesProfileBloodTitle ="IPDiabetesProfileBloodTitle";
    public static final String IPDiabetesProfileBloodMessage ="IPDiabetesProfileBloodMessage";
    public static final String IPDiabetesProfileCorrectionFactorTitle ="IPDiabetesProfileCorrectionFactorTitle";
    public static final String IPDiabetesProfileCorrectionFactorMessage ="IPDiabetesProfileCorrectionFactorMessage";
    public static final String IPDiabetesProfileInsulinRatioTitle ="IPDiabetesProfileInsulinRatioTitle";
    public static final String IPDiabetesProfileInsulinRatioMessage ="IPDiabetesProfileInsulinRatioMessage";

    public static final String IPDiabetesProfileUnitsTitle ="IPDiabetesProfileUnitsTitle";
    public static final String IPDiabetesProfileUnitsMessage ="IPDiabetesProfileUnitsMessage";

    public static final String IPDiabetesProfileDiabetesTitle ="IPDiabetesProfileDiabetesTitle";
    public static final String IPDiabetesProfileDIATitle ="IPDiabetesProfileDIATitle";
    public static final String IPDiabetesProfileDIAMessage ="IPDiabetesProfileDIAMessage";

    public static final String IPExtendedCarbsComboInfoTitle ="IPExtendedCarbsComboInfoTitle";
    public static final String IPExtendedCarbsComboInfoMessage ="IPExtendedCarbsComboInfoMessage";

    public static final String IPDiabetesProfileDailyDoseTitle ="IPDiabetesProfileDailyDoseTitle";
    public static final String IPDiabetesProfileDailyDoseMessage ="IPDiabetesProfileDailyDoseMessage";
    public static final String IPQDEInsulinTitle ="IPQDEInsulinTitle";
    public static final String IPQDEInsulinMessage ="IPQDEInsulinMessage";
    public static final String IPDiabetesProfileDiabetesMessage ="IPDiabetesProfileDiabetesMessage";

    public static final String IPOralMedicationsTitle ="IPOralMedicationsTitle";
    public static final String IPOralMedicationsMessage ="IPOralMedicationsMessage";

    public static final String IPExerciseProfileHelpTitle ="IPExerciseProfileHelpTitle";
    public static final String IPExerciseProfileHelpMessage ="IPExerciseProfileHelpMessage";

    public static final String IPMeasurementTitle ="IPMeasurementTitle";
    public static final String IPMeasurementMessage ="IPMeasurementMessage";
    public static final String IPAlertShowAll =    "IPAlertShowAll";

    /**
     * The page keys are numbered from 0 and stop at 3, so four pages have keys here. Code that
     * builds or walks these names by index must start at 0, not 1.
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
     * Unlike the page keys above, the welcome items are numbered from 1 through 5.
     */
    public static final String LSCWelcomeItem1 = "LSCWelcomeItem1";
    public static final String LSCWelcomeItem2 = "LSCWelcomeItem2";
    public static final String LSCWelcomeItem3 = "LSCWelcomeItem3";
    public static final String LSCWelcomeItem4 = "LSCWelcomeItem4";
    public static final String LSCWelcomeItem5 = "LSCWelcomeItem5";
    public static final String LSCWelcomeActionLink = "LSCWelcomeActionLink";
    public static final String LSCIDontHaveMeter = "LSCIDontHaveMeter";

    public static final String LVEmailLabel = "LVEmailLabel";
    public static final String LVDisclaimerAlertTitle = "LVDisclaimerAlertTitle";
    public static final String LVDisclaimerAlertMessage = "LVDisclaimerAlertMessage";
    public static final String LVDisclaimerAlertConfirmButtonTitle = "LVDisclaimerAlertConfirmButtonTitle";
    public static final String LVDisclaimerAlertCancelButtonTitle = "LVDisclaimerAlertCancelButtonTitle";
    public static final String LVCreateNewAccountButtonTitle = "LVCreateNewAccountButtonTitle";
    public static final String LVCForgotPassButtonTitle="LVCForgotPassButtonTitle";
    public static final String LVContactUsButtonTitle="LVContactUsButtonTitle";
    public static final String LVBackButtonTitle="LVBackButtonTitle";
    public static final String LVConnetingWithFacebook = "LVConnetingWithFacebook";
    public static final String LVCForgotPassMessage = "LVCForgotPassMessage";
    public static final String LVCForgotPassMailMessage = "LVCForgotPassMailMessage";

    public static final String InboxTitle="InboxTitle";
    public static final String InboxValidToTitle="InboxValidToTitle";

    public static final String InsulinIntakeEventDeleteOptions="InsulinIntakeEventDeleteOptions";
    public static final String GlucoseMeasurementEventDeleteOptions="GlucoseMeasurementEventDeleteOptions";
    public static final String GlucoseMeasurementMealReferenceNone = "GlucoseMeasurementMealReferenceNone";
    public static final String GlucoseMeasurementMealReferenceBefore = "GlucoseMeasurementMealReferenceBefore";
    public static final String GlucoseMeasurementMealReferenceAfter = "GlucoseMeasurementMealReferenceAfter";

    public static final String GlucoseMeasurementMealCellTitle = "GlucoseMeasurementMealCellTitle";
    public static final String GlucoseMeasurementValueCellTitle = "GlucoseMeasurementValueCellTitle";
    public static final String GlucoseMeasurementTimeDataCellTitle = "GlucoseMeasurementTimeDataCellTitle";

    public static final String GlucoseMeasurementFeelingSickDefaultNote = "GlucoseMeasurementFeelingSickDefaultNote";
    public static final String GlucoseMeasurementIFeelGoodDefaultNote = "GlucoseMeasurementIFeelGoodDefaultNote";
    public static final String GlucoseMeasurementIFeelStressedDefaultNote = "GlucoseMeasurementIFeelStressedDefaultNote";
    public static final String GlucoseMeasurementAddNoteHerePlaceholder = "GlucoseMeasurementAddNoteHerePlaceholder";

    public static final String IMToday= "IMToday";
    public static final String IMYesterday= "IMYesterday";
    public static final String IMMessagesTab= "IMMessagesTab";
    public static final String IMNotificationsTab= "IMNotificationsTab";

    /**
     * Like the IsPhone keys, this field holds only the name of a flag as a string.
     */
    public static final String ICVisibilityFlag="ICVisibilityFlag";

    public static final String ICNavigationTitle="ICNavigationTitle";

    public static final String ICBloodGlucoseTitle="ICBloodGlucoseTitle";
    public static final String ICTargetBloodGlucoseTitle="ICTargetBloodGlucoseTitle";
    public static final String ICCarbsTitle="ICCarbsTitle";

    public static final String ICAcceptSuggestedDosageButtonTitle="ICAcceptSuggestedDosageButtonTitle";
    public static final String ICInfoTitle="ICInfoTitle";
    public static final String ICInfoMessage="ICInfoMessage";
    public static final String ICFourthWarningTitleLabel="ICFourthWarningTitleLabel";
    public static final String ICHiCarbsWarningMessage="ICHiCarbsWarningMessage";
    public static final String ICThirdWarningTitleLabel="ICThirdWarningTitleLabel";
    public static final String ICFifthWarningTitleLabel="ICFifthWarningTitleLabel" ;

    public static final String ICPopupSugDosText="ICPopupSugDosText";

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

    public static final String IPTitleLabelText= "IPTitleLabelText";

    public static final String GTDefaultPopupMessageLabel= "GTDefaultPopupMessageLabel";
    public static final String ICUnfilledSettingsAlertViewTitle = "ICUnfilledSettingsAlertViewTitle";
    public static final String ICUnfilledSettingsAlertViewMessage = "ICUnfilledSettingsAlertViewMessage";
    public static final String ICUnfilledSettingsAlertViewCancelButton = "ICUnfilledSettingsAlertViewCancelButton";
    public static final String ICUnfilledSettingsAlertViewShowSettingsButton = "ICUnfilledSettingsAlertViewShowSettingsButton";
    public static final String ICTermsAndFormulaAlertViewTitle = "ICTermsAndFormulaAlertViewTitle";
    public static final String ICTermsAndFormulaAlertViewMessage = "ICTermsAndFormulaAlertViewMessage";
    public static final String ICTermsAndFormulaAlertViewCancelButton = "ICTermsAndFormulaAlertViewCancelButton";


}
