/*
 * Maps the identifiers the app uses for its screens to the screen names used in configuration.
 * Most identifiers are fragment TAG constants, three are class simple names, three come from
 * MeasurementPresenterStateManager, and one is a literal. The table is filled once in the static
 * initializer and then frozen. Several app screens share one config name: two entries each lead to
 * FOOD_MENU_SCREEN and to QuickDataEntry_screen. If two keys hold the same string, the later put
 * overwrites the earlier one.
 */
package com.cynevia.darioandroid.analytics;

import com.cynevia.darioandroid.fragments.AboutFragment;
import com.cynevia.darioandroid.fragments.a1c.A1CFragment;
import com.cynevia.darioandroid.fragments.entry.DataEntryExtendedCaloriesFragment;
import com.cynevia.darioandroid.fragments.entry.DataEntryExtendedCarbsFragment;
import com.cynevia.darioandroid.fragments.entry.DataEntryFragment;
import com.cynevia.darioandroid.fragments.entry.DataEntryTransitFragment;
import com.cynevia.darioandroid.fragments.entry.FoodMenuTransitFragment;
import com.cynevia.darioandroid.fragments.goal.SetMyGoalsFragment;
import com.cynevia.darioandroid.fragments.help.TermsOfUseFragment;
import com.cynevia.darioandroid.fragments.help.guideme.GuideMeFragment;
import com.cynevia.darioandroid.fragments.help.support.SupportFragment;
import com.cynevia.darioandroid.fragments.help.usermanual.SystemUserGuideFragment;
import com.cynevia.darioandroid.fragments.help.walkthrough.WalkThroughFragment;
import com.cynevia.darioandroid.fragments.inbox.InboxFragment;
import com.cynevia.darioandroid.fragments.insight.InsightsFragment;
import com.cynevia.darioandroid.fragments.insulin.InsulinCalculatorFragment;
import com.cynevia.darioandroid.fragments.logbook.chart.ChartFragment;
import com.cynevia.darioandroid.fragments.logbook.list.LogListFragment;
import com.cynevia.darioandroid.fragments.logbook.timeline.TimeLineFragment;
import com.cynevia.darioandroid.fragments.measurement.presenter.MeasurementPresenterStateManager;
import com.cynevia.darioandroid.fragments.news.DarioNewsFragment;
import com.cynevia.darioandroid.fragments.order.web.ShopProductsFragment;
import com.cynevia.darioandroid.fragments.registration.getstarted.TermsOfUseFragmentGetStarted;
import com.cynevia.darioandroid.fragments.registration.signup.SignUpEntryFragment;
import com.cynevia.darioandroid.fragments.registration.signup.SignUpTermsOfUseFragment;
import com.cynevia.darioandroid.fragments.registration.signup.SignUpVerificationFragment;
import com.cynevia.darioandroid.fragments.reminders.RemindersTransitFragment;
import com.cynevia.darioandroid.fragments.settings.account.AccountSettingsTransitFragment;
import com.cynevia.darioandroid.fragments.settings.diabetes.DiabetesProfileFragment;
import com.cynevia.darioandroid.fragments.settings.fitness.ConnectedAppsTransitFragment;
import com.cynevia.darioandroid.fragments.settings.profile.PersonalProfileFragment;
import com.cynevia.darioandroid.fragments.statistics.StatisticsFragment;
import com.cynevia.darioandroid.welcome.WelcomeActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppToDbScreenNameAdapter {
    /**
     * This value is the same string the Facebook translation table registers as an event name with
     * null params.
     */
    public static final String SHOP_SCREEN = "ShopProducts_screen";
    public static final String FOOD_MENU_SCREEN = "FoodMenu_screen";
    /**
     * Read only through getConfigScreenName, and it never changes after class initialization.
     */
    private static final Map<String, String> appScreenNameToConfigScreenNameMap;

    static {
        Map<String, String> tmpMap = new HashMap<>();

        // These three keys come from getSimpleName, not a TAG constant, so renaming one of these
        // classes changes the key that callers must pass.
        tmpMap.put(TimeLineFragment.class.getSimpleName(), "LogbookTimeline_screen");
        tmpMap.put(LogListFragment.class.getSimpleName(), "LogbookList_screen");
        tmpMap.put(ChartFragment.class.getSimpleName(), "LogbookChart_screen");
        tmpMap.put(InsulinCalculatorFragment.TAG, "InsulinCalculator_screen");
        // Two different fragments map to the same config screen name, so config lookups cannot
        // tell them apart.
        tmpMap.put(FoodMenuTransitFragment.TAG, FOOD_MENU_SCREEN);
        tmpMap.put(DataEntryExtendedCarbsFragment.TAG, FOOD_MENU_SCREEN);
        tmpMap.put(InsightsFragment.TAG, "Insights_screen");
        tmpMap.put(WalkThroughFragment.TAG, "Walkthrough_screen");
        tmpMap.put(ConnectedAppsTransitFragment.TAG, "ConnectedApps_screen");
        tmpMap.put(StatisticsFragment.TAG, "DashboardStatistics_screen");
        tmpMap.put(PersonalProfileFragment.TAG, "PersonalProfile_screen");
        tmpMap.put(AccountSettingsTransitFragment.TAG, "AccountSetting_screen");
        tmpMap.put(SetMyGoalsFragment.TAG, "SetMyGoals_screen");
        // These keys are whatever the three static getters return while this class initializes, so
        // those getters must be ready to run at that point.
        tmpMap.put(MeasurementPresenterStateManager.getEmergencyScreenName(), "EmergencyMeasurement_screen");
        tmpMap.put(MeasurementPresenterStateManager.getSolutionScreenName(), "ControlSolution_screen");
        tmpMap.put(MeasurementPresenterStateManager.getMeasurementScreenName(), "Main_screen");
        tmpMap.put(GuideMeFragment.TAG, "GuideMe_screen");
        // The transit fragment and the data entry fragment both report as QuickDataEntry_screen.
        tmpMap.put(DataEntryTransitFragment.TAG, "QuickDataEntry_screen");
        tmpMap.put(DataEntryFragment.TAG, "QuickDataEntry_screen");
        tmpMap.put(DiabetesProfileFragment.TAG, "DiabetesProfile_screen");
        tmpMap.put(AboutFragment.TAG, "About_screen");
        tmpMap.put(A1CFragment.TAG, "EstimatedA1C_screen");
        tmpMap.put(RemindersTransitFragment.TAG, "Reminders_screen");
        tmpMap.put(SystemUserGuideFragment.TAG, "SystemGuide_screen");
        tmpMap.put(TermsOfUseFragment.TAG, "TermsOfUse_screen");
        tmpMap.put(SupportFragment.TAG, "SupportAndContactUs_screen");
        tmpMap.put(ShopProductsFragment.TAG, SHOP_SCREEN);
        tmpMap.put(DarioNewsFragment.TAG, "News_screen");
        tmpMap.put(DataEntryExtendedCaloriesFragment.TAG, "PhysicalActivity_screen");

        tmpMap.put(WelcomeActivity.TAG, "Welcome_screen");

        tmpMap.put(InboxFragment.TAG, "Inbox_screen");

        tmpMap.put(SignUpEntryFragment.TAG, "SignUpEntry_screen");
        // This key is a literal string rather than a constant, so it matches only callers that
        // pass exactly "DarioSignUp".
        tmpMap.put("DarioSignUp", "SignUpDetails_screen");
        tmpMap.put(SignUpTermsOfUseFragment.TAG, "SignUpTermsOfUse_screen");
        tmpMap.put(SignUpVerificationFragment.TAG, "SignUpVerification_screen");

        tmpMap.put(TermsOfUseFragmentGetStarted.TAG, "TermsOfUseGetStarted_screen");


        // Wrapping tmpMap blocks writes through the public lookup path, and no other reference to
        // tmpMap remains after this block.
        appScreenNameToConfigScreenNameMap = Collections.unmodifiableMap(tmpMap);
    }

    /**
     * Returns null when no entry matches the given name, so callers must handle null.
     */
    public static String getConfigScreenName(String appScreenName) {
        return appScreenNameToConfigScreenNameMap.get(appScreenName);
    }
}
