/*
 * Turns app events posted on the Dario event bus into analytics calls. getInstance builds one
 * shared instance, or a do-nothing fallback when construction throws
 * FlurryManager.FlurryAppIdMissingException. start(context) registers the object on the bus and
 * starts AppsFlyer tracking, and stop() unregisters it, so the handlers only fire between those
 * calls. Each @Subscribe handler picks an event name and may build a string map of parameters from
 * AnalyticsParams constants; sendEventToAnalytics forwards both to Flurry and Appsee, and some
 * handlers also report to the Facebook logger or AppsFlyer. ScreenStateLogger remembers the last
 * logged screen and is cleared on stop.
 */
package com.cynevia.darioandroid.analytics;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.appsee.Appsee;
import com.cynevia.darioandroid.checkUpCall.tool.CheckUpCallEvent;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.eventBusEvents.LogOutFromAppEvent;
import com.cynevia.darioandroid.fragments.entry.eventBusEvents.CarbsAddedEvent;
import com.cynevia.darioandroid.fragments.entry.eventBusEvents.FoodItemAddedEvent;
import com.cynevia.darioandroid.fragments.entry.eventBusEvents.FoodItemCreatedEvent;
import com.cynevia.darioandroid.fragments.entry.eventBusEvents.InsulinAddedEvent;
import com.cynevia.darioandroid.fragments.entry.eventBusEvents.ManualMeasurementDoneEvent;
import com.cynevia.darioandroid.fragments.entry.eventBusEvents.MealReferenceAddedEvent;
import com.cynevia.darioandroid.fragments.entry.eventBusEvents.TagsAddedEvent;
import com.cynevia.darioandroid.fragments.header.eventBusEvents.EditEvent;
import com.cynevia.darioandroid.fragments.header.eventBusEvents.OpenMenuClickedEvent;
import com.cynevia.darioandroid.fragments.header.eventBusEvents.ShareScreenClickedEvent;
import com.cynevia.darioandroid.fragments.help.support.eventBusEvents.ContactUsActionEvent;
import com.cynevia.darioandroid.fragments.logbook.eventBusEvent.LogbookDeleteActionEvent;
import com.cynevia.darioandroid.fragments.logbook.eventBusEvent.LogbookEditActionEvent;
import com.cynevia.darioandroid.fragments.measurement.eventBusEvents.FlashLightOnEvent;
import com.cynevia.darioandroid.fragments.measurement.eventBusEvents.HypoAddedActionEvent;
import com.cynevia.darioandroid.fragments.membership.MembershipUpdateClickEvent;
import com.cynevia.darioandroid.fragments.navigation.eventBusEvents.OnNavigatingToScreenEvent;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.EventBusEvents.EventLoginFailed;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.EventBusEvents.EventLoginSuccessful;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.EventBusEvents.RegistrationFailedEvent;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.EventBusEvents.RegistrationSucceededEvent;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.EventBusEvents.ResetPasswordRequestedEvent;
import com.cynevia.darioandroid.fragments.reminders.eventBusEvents.ReminderChangeActionEvent;
import com.cynevia.darioandroid.fragments.settings.clinics.ClinicsDataSharingStateSwitchEvent;
import com.cynevia.darioandroid.fragments.settings.fitness.eventBusEvents.RunKeeperChangeStateEvent;
import com.cynevia.darioandroid.fragments.statistics.eventBusEvents.OpenStatisticsCategoryEvent;
import com.cynevia.darioandroid.inapp.popup.notification.InAppPopupShownEvent;
import com.cynevia.darioandroid.notifications.eventBusEvents.DarioEventBusGMNotificationEvents;
import com.cynevia.darioandroid.popups.eventBusEvents.ShareLogListEvent;
import com.cynevia.darioandroid.popups.rate.RateEvent;
import com.cynevia.darioandroid.user.activation.UserActivationResponse;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.contact.event.DarioContactSaveEvent;
import com.cynevia.darioandroid.utils.contact.event.DarioContactWriteRequestEvent;
import com.cynevia.darioandroid.welcome.slides.event.WelcomeAnalNoMeterButtonPressEvent;
import com.cynevia.darioandroid.welcome.slides.event.WelcomeAnalPageVisitedEvent;
import com.cynevia.darioandroid.welcome.slides.event.WelcomeScreenActionZoneClickEvent;
import com.cynevia.darioandroid.whatsnew.WhatsNewCloseEvent;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import static com.cynevia.darioandroid.analytics.AnalyticsParams.*;

public class AnalyticsManager implements IAnalyticsManager
{
    // static vars:
    private static IAnalyticsManager ourInstance;

    // instance vars:
    private final FacebookEventLogger   mFacebookEventLogger;
    private final ScreenStateLogger     mScreenStateLogger;
    private final AppsFlyer             mAppsFlyerManager;
    private final FlurryManager         flurryManager;
    /**
     * Static flag set by start and cleared by stop; together with lastContext it decides whether
     * start does nothing, restarts or begins fresh.
     */
    private static boolean              started     = false;
    /**
     * Context passed to the last start call; reset to null by stop.
     */
    private Context                     lastContext;

    /**
     * Lazily creates the shared instance on the first call; later calls return the stored instance
     * and ignore the application argument.
     */
    public static IAnalyticsManager getInstance(Application application)
    {
        if (ourInstance == null)
        {
            try
            {
                ourInstance = new AnalyticsManager(application);
            }
            catch (FlurryManager.FlurryAppIdMissingException e)
            {
                // On a missing Flurry app id the failure is logged and an anonymous no-op
                // IAnalyticsManager is stored instead, so callers can still call start and stop
                // but no handler is ever registered on the bus.
                DarioUtils.logException("exception in AnalyticsManager.getInstance: ", e.getCause());
                ourInstance = new IAnalyticsManager()
                {
                    @Override
                    public void start(Context context)
                    {

                    }

                    @Override
                    public void stop()
                    {

                    }
                };
            }
        }
        return ourInstance;
    }

    private AnalyticsManager(Application application) throws FlurryManager.FlurryAppIdMissingException
    {
        // Guards the singleton: constructing a second instance while one is stored fails at once.
        if (ourInstance != null)
            throw new RuntimeException("This cannot be unless you used reflection and then... F*** *** ");

        // FlurryManager and the Facebook logger get the application context, AppsFlyer gets the
        // Application itself; an exception from any of these ends construction and getInstance
        // falls back to the no-op instance.
        flurryManager = new FlurryManager(application.getApplicationContext());
        mFacebookEventLogger = new FacebookEventLogger(application.getApplicationContext());
        mScreenStateLogger = new ScreenStateLogger();
        mAppsFlyerManager = new AppsFlyer(application);
    }

    @Override
    public void start(Context context)
    {
        // A repeated start with an equal context changes nothing; with a different context, stop
        // runs first so the old registration and remembered screen are dropped before registering
        // again.
        if (started && lastContext.equals(context)) return;
        if (started && !lastContext.equals(context))
        {
            stop();
        }

        lastContext = context;
        started = true;
        DarioEventBus.getInstance().register(this);
        // AppsFlyer tracking is started on every fresh start, including a restart with a new
        // context.
        mAppsFlyerManager.startTracking();
    }

    @Override
    public void stop()
    {
        // Stopping when not started returns early, so stop may be called repeatedly.
        if (!started) return;
        lastContext = null;
        started = false;
        mScreenStateLogger.clearScreen();
        DarioEventBus.getInstance().unregister(this);
    }

    /////////////////////// EVENT HANDLERS - handle relevant events from event bus.

    @Subscribe
    public void logOutFromAppEventfromEventBus(LogOutFromAppEvent logOutFromAppEvent)
    {
        // Logout only writes a debug log line; nothing is sent to any analytics service.
        DarioUtils.log("");
    }

    @Subscribe
    public void onRateEvent(RateEvent rateEvent)
    {
        Map<String, String> params = new HashMap<>();
        // The rate is shifted up by one before sending, so getRate() of 3 is sent as rate=4.
        params.put("rate", String.valueOf(rateEvent.getRate() + 1));

        sendEventToAnalytics("rate_action", params);
    }

    @Subscribe
    public void onNavigatingToScreen(OnNavigatingToScreenEvent navigatingToScreenEvent)
    {
        String screenName = navigatingToScreenEvent.screenName;

        mScreenStateLogger.isLastScreenEquals(screenName);

        try
        {
            // Unknown tags make this throw NoSuchElementException, handled below by logging, so
            // nothing is sent and the remembered screen stays as it was.
            String eventName = AnalyticsEvents.screenTagToEventName(screenName);
            mFacebookEventLogger.logEvents(eventName, null);
            sendEventToAnalytics(eventName);
            // Every mapped screen goes to Facebook, Flurry and Appsee; only the shop products
            // screen is also sent to AppsFlyer.
            if (eventName.equals("ShopProducts_screen"))
            {
                mAppsFlyerManager.trackEvent(eventName);
            }
            // Stores the mapped event name, not the raw screen tag, as the last screen.
            mScreenStateLogger.logScreen(eventName);
        }
        catch (NoSuchElementException e)
        {
            DarioUtils.log("screen name: " + screenName + " can't be found");
        }
    }

    @Subscribe
    public void RegisterRequestedEventFromEventBus(RegistrationSucceededEvent registrationSucceededEvent)
    {
        // The constants are non-null, so this map is always created; the diabetes type is added
        // only when the registration data and its type are both present.
        Map<String, String> registrationParams = keyValueToHashMap(KEY_RESULT, RESULT_SUCCESSFUL);
        try
        {
            if (registrationSucceededEvent.registrationData != null && registrationSucceededEvent.registrationData.diabetesType() != null && registrationParams != null)
            {
                registrationParams.put(KEY_USER_DIABETES_TYPE, registrationSucceededEvent.registrationData.diabetesType());
            }
        }
        catch (NullPointerException e)
        {
            DarioUtils.logException("exception in RegisterRequestedEventFromEventBus: ", e.getCause());
        }
        finally
        {
            // Sending sits in finally so the event still reaches Facebook, Flurry, Appsee and
            // AppsFlyer, without the diabetes type, when reading the registration data throws a
            // NullPointerException.
            mFacebookEventLogger.logEvents("register_requested_action", registrationParams);
            sendEventToAnalytics("register_requested_action", registrationParams);
            mAppsFlyerManager.updateEvent("register_requested_action", registrationParams);
        }

    }

    @Subscribe
    public void RegisterRequestedEventFromEventBus(RegistrationFailedEvent registrationFailedEvent)
    {
        Map<String, String> registrationParamsFailed = keyValueToHashMap(KEY_RESULT, RESULT_FAILED);

        String failureReason;
        // Each listed failure maps to a fixed reason string and any other value becomes unknown; a
        // HIDE_POPUP failure, for example, is sent as failure_reason=exit_code_screen.
        switch (registrationFailedEvent.failureError)
        {
            case HIDE_POPUP:
                failureReason = EXIT_CODE_SCREEN;
                break;
            case CONFIRMATION_CODE_RETREIVAL_ERROR:
                failureReason = CODE_RETREIVAL_ERROR;
                break;
            case USER_EXIST:
                failureReason = USER_ALREADY_EXIST;
                break;
            case NO_INTERNET_CONNECTION:
                failureReason = NO_INTERNET_CONNECTION;
                break;
            default:
                failureReason = UNKNOWN;
        }
        if (registrationParamsFailed != null)
            registrationParamsFailed.put(KEY_FAILURE_REASON, failureReason);
        // Failed registrations go only to Flurry and Appsee, under the same event name as a
        // successful one, told apart by result=fail.
        sendEventToAnalytics("register_requested_action", registrationParamsFailed);
    }

    @Subscribe
    public void UserActivationResultsEventFromEventBus(@NonNull UserActivationResponse userActivationResponse)
    {
        Map<String, String> activationParams;

        if (userActivationResponse.success())
        {
            activationParams = keyValueToHashMap(KEY_RESULT, RESULT_SUCCESSFUL);
        }
        else
        {
            activationParams = keyValueToHashMap(KEY_RESULT, RESULT_FAILED);
            // A response with no error, or with an error not listed below, is sent with
            // result=fail and no failure_reason.
            if (activationParams != null && userActivationResponse.error() != null)
            {
                switch (userActivationResponse.error())
                {
                    case WRONG_SERIAL_FROM_METER:
                        activationParams.put(KEY_FAILURE_REASON, VALUE_WRONG_SERIAL_FROM_METER);
                        break;

                    case SERVER_RESPONSE_ERROR:
                        activationParams.put(KEY_FAILURE_REASON, VALUE_SERVER_ERROR);
                        break;

                    case NETWORK_UNAVAILABLE:
                        activationParams.put(KEY_FAILURE_REASON, NO_INTERNET_CONNECTION);
                        break;

                    case PROBLEM_WITH_REGION_VALIDATION:
                        activationParams.put(KEY_FAILURE_REASON, VALUE_REGION_UNKNOWN);
                        break;

                    case TIMEOUT:
                        activationParams.put(KEY_FAILURE_REASON, TIMEOUT);
                        break;

                    case GENERAL_ERROR:
                        activationParams.put(KEY_FAILURE_REASON, UNKNOWN);
                        break;
                }
            }
        }
        sendEventToAnalytics("meter_activation_executed", activationParams);
    }

    @Subscribe
    public void loginFailedEventFromEventBus(EventLoginFailed loginFailed)
    {
        Map<String, String> loginParamsFailed = null;

        try
        {
            // Any exception while building the parameters is only logged; the event is still sent
            // below with the map as far as it was built, or null.
            loginParamsFailed = keyValueToHashMap(KEY_RESULT, RESULT_FAILED);
            if (loginParamsFailed != null)
            {
                // Each listed failure adds one reason string; a value not listed leaves only
                // result=fail in the map.
                switch (loginFailed.failureError)
                {
                    case SERVER_TOKEN_FOR_FACEBOOK:
                        loginParamsFailed.put(KEY_FAILURE_REASON, SERVER_TOKEN_FOR_FACEBOOK);
                        break;

                    case SERVER_TOKEN:
                        loginParamsFailed.put(KEY_FAILURE_REASON, SERVER_TOKEN);
                        break;

                    case SERVER_INITIAL_PULL:
                        loginParamsFailed.put(KEY_FAILURE_REASON, SERVER_INITIAL_PULL);
                        break;

                    case SERVER_USER_SECRET:
                        loginParamsFailed.put(KEY_FAILURE_REASON, SERVER_USER_SECRET);
                        break;

                    case NO_INTERNET_CONNECTION:
                        loginParamsFailed.put(KEY_FAILURE_REASON, NO_INTERNET_CONNECTION);
                        break;

                    case PERSONAL_DATA:
                        loginParamsFailed.put(KEY_FAILURE_REASON, PERSONAL_DATA);
                        break;

                    case LOCAL_CREDENTIALS_VALIDATION:
                        loginParamsFailed.put(KEY_FAILURE_REASON, LOCAL_CREDENTIALS_VALIDATION);
                        break;

                    case TIMEOUT:
                        loginParamsFailed.put(KEY_FAILURE_REASON, TIMEOUT);
                        break;

                    case CANCELED:
                        loginParamsFailed.put(KEY_FAILURE_REASON, VALUE_RESULT_CANCELED);
                        break;

                    case UNKNOWN:
                        loginParamsFailed.put(KEY_FAILURE_REASON, UNKNOWN);
                        break;
                }
            }
        }
        catch (Exception e)
        {
            DarioUtils.logException("exception in loginFailedEventFromEventBus: ", e.getCause());
        }

        // The event name depends on the login data; when no name is found the failure is not
        // reported at all.
        String loginFailedEvent = AnalyticsEvents.getLoginEventFromLoginData(loginFailed.loginData);
        if (loginFailedEvent != null)
            sendEventToAnalytics(loginFailedEvent, loginParamsFailed);
    }

    @Subscribe
    public void loginSuccessEventFromEventBus(EventLoginSuccessful loginSuccess)
    {
        String loginEvent = AnalyticsEvents.getLoginEventFromLoginData(loginSuccess.loginData);
        // Without an event name for this login data nothing is sent to any service.
        if (loginEvent == null) return;

        Map<String, String> registrationParams = keyValueToHashMap(KEY_RESULT, RESULT_SUCCESSFUL);
        mFacebookEventLogger.logEvents(loginEvent, registrationParams);
        sendEventToAnalytics(loginEvent, registrationParams);
        // AppsFlyer gets a fixed event name whatever the login type.
        mAppsFlyerManager.trackEvent("login_succeded");
    }

    @Subscribe
    public void shareLogListEventFromEventBus(ShareLogListEvent shareLogListEvent)
    {
        // A null format makes keyValueToHashMap return null, so the event is then sent with null
        // parameters; the same holds for the medication type and meal name below.
        sendEventToAnalytics("share_pdf_action", keyValueToHashMap(KEY_TYPE, shareLogListEvent.format));
    }

    @Subscribe
    public void editEventFraveomEventBus(EditEvent editEvent)
    {
        String eventName;
        // Only START, SAVE and CANCEL are reported; any other edit type returns without sending.
        switch (editEvent.type)
        {
            case START:
                eventName = "enter_edit_action";
                break;
            case SAVE:
                eventName = "save_data_action";
                break;

            case CANCEL:
                eventName = "exit_edit_action";
                break;

            default:
                return;
        }
        sendEventToAnalytics(eventName);
    }

    @Subscribe
    public void logbookEditActionEventfromEventBus(LogbookEditActionEvent event)
    {
        sendEventToAnalytics("logbook_edit_action");
    }

    @Subscribe
    public void logbookDeleteActionEventfromEventBus(LogbookDeleteActionEvent event)
    {
        sendEventToAnalytics("logbook_delete_action");
    }

    @Subscribe
    public void insulinAddedEventfromEventBus(InsulinAddedEvent event)
    {
        sendEventToAnalytics("insulin_added_action", keyValueToHashMap(KEY_TYPE,event.medicationType));
    }

    @Subscribe
    public void carbsAddedEventfromEventBus(CarbsAddedEvent event)
    {
        sendEventToAnalytics("carbs_added_action");
    }

    @Subscribe
    public void tagsAddedEventfromEventBus(TagsAddedEvent event)
    {
        // A null tag sends the event through the overload without parameters.
        if (event.tag != null)
        {
            sendEventToAnalytics("tags_added_action", keyValueToHashMap(KEY_TAG, event.tag));
        }
        else
        {
            sendEventToAnalytics("tags_added_action");
        }
    }

    @Subscribe
    public void mealReferenceAddedEventfromEventBus(MealReferenceAddedEvent event)
    {
        sendEventToAnalytics("meals_added_action", keyValueToHashMap(KEY_MEAL, event.mealReferenceName));
    }

    @Subscribe
    public void flashLightOnEventfromEventBus(FlashLightOnEvent event)
    {
        sendEventToAnalytics("flashlight_on_action");
    }

    @Subscribe
    public void shareScreenClickedEventfromEventBus(ShareScreenClickedEvent event)
    {
        sendEventToAnalytics("shared_screen_clicked_action");
    }

    @Subscribe
    public void foodItemAddedEventfromEventBus(FoodItemAddedEvent event)
    {
        sendEventToAnalytics("foodItem_added_action");
    }

    @Subscribe
    public void foodItemCreatedEventfromEventBus(FoodItemCreatedEvent event)
    {
        sendEventToAnalytics("foodItem_create_action");
    }

    @Subscribe
    public void runKeeperChangeStateEventfromEventBus(RunKeeperChangeStateEvent event)
    {
        sendEventToAnalytics("runkeeper_change_state",
                keyValueToHashMap(KEY_STATE, event.mEnabled ? VALUE_STATE_ENABLED : VALUE_STATE_DISABLED));
    }

    @Subscribe
    public void openStatisticsCategoryEventfromEventBus(OpenStatisticsCategoryEvent event)
    {
        sendEventToAnalytics("open_statistics_category_action");
    }

    @Subscribe
    public void reminderChangeActionEventfromEventBus(ReminderChangeActionEvent event)
    {
        // The reminder type's enum constant name is sent unchanged.
        sendEventToAnalytics("reminder_change_action", keyValueToHashMap(KEY_TYPE, event.type.name()));
    }

    @Subscribe
    public void openMenuClickedEventfromEventBus(OpenMenuClickedEvent event)
    {
        sendEventToAnalytics("open_left_menu_action");
    }

    @Subscribe
    public void contactUsActionEventfromEventBus(ContactUsActionEvent event)
    {
        // A null contact type is sent as NONE, otherwise the enum constant name in lower case.
        sendEventToAnalytics("contact_us_action",
                keyValueToHashMap(KEY_TYPE, event.type != null ? event.type.name().toLowerCase() : "NONE"));
    }

    @Subscribe
    public void resetPasswordRequestedEventfromEventBus(ResetPasswordRequestedEvent event)
    {
        sendEventToAnalytics("reset_password_req_action");
    }

    @Subscribe
    public void gmMeasurementDoneEventfromEventBus(DarioEventBusGMNotificationEvents.GmMeasurementDoneEvent event)
    {
        // A meter measurement is reported to Facebook, Flurry, Appsee and AppsFlyer.
        mFacebookEventLogger.logEvents("measurement_meter_done_action", null);
        sendEventToAnalytics("measurement_meter_done_action");
        mAppsFlyerManager.trackEvent("measurement_meter_done_action");
    }

    @Subscribe
    public void gmConnectedEventfromEventBus(DarioEventBusGMNotificationEvents.GmConnectedEvent event)
    {
        sendEventToAnalytics("meter_connected_action");
    }

    @Subscribe
    public void manualMeasurementDoneEventfromEventBus(ManualMeasurementDoneEvent event)
    {
        // A manual measurement is reported to Facebook and AppsFlyer only; Flurry and Appsee
        // receive nothing for it.
        mFacebookEventLogger.logEvents("measurement_manual_done_action", null);
        mAppsFlyerManager.updateEvent("measurement_manual_done_action", null);
    }

    @Subscribe
    public void hypoAddedActionEventfromEventBus(HypoAddedActionEvent event)
    {
        sendEventToAnalytics("hypo_added_action");
    }

    @Subscribe
    public void onInAppPopupEvent(InAppPopupShownEvent popupEvent)
    {
        Map<String, String> params = new HashMap<>();

        params.put("img_name", popupEvent.getImageName());
        // The performed-action flag is sent as Yes or No.
        params.put("action", popupEvent.isActionPerformed() ? "Yes" : "No");

        sendEventToAnalytics("dynamic_screen_action", params);
    }

    @Subscribe
    public void onWhatsNewClosedEvent(WhatsNewCloseEvent event)
    {
        Map<String, String> params = new HashMap<>();

        int total = event.getTotalPagesCount();
        int read = event.getReadPagesCount();

        params.put("pages_count", String.valueOf(total));
        // last_page carries the number of pages read, so reading 2 of 5 pages sends pages_count=5
        // and last_page=2.
        params.put("last_page", String.valueOf(read));

        sendEventToAnalytics("whatsnew_action", params);
    }

    @Subscribe
    public void onWelcomeSlideVisited(WelcomeAnalPageVisitedEvent event)
    {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(event.getVisitedPage()));

        sendEventToAnalytics("welcome_screen", params);
        // Welcome page visits go to AppsFlyer as well as to Flurry and Appsee.
        mAppsFlyerManager.updateEvent("welcome_screen", params);

    }

    @Subscribe
    public void onWelcomeSlideNoMeterPressed(WelcomeAnalNoMeterButtonPressEvent event)
    {
        // Explicit null parameters go through the two-argument overload.
        sendEventToAnalytics("dario_meter_hook_requested_action", null);
        mAppsFlyerManager.trackEvent("dario_meter_hook_requested_action");

    }

    @Subscribe
    public void onDarioContactSaveResult(DarioContactSaveEvent event)
    {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_RESULT, event.isResult() ? RESULT_SUCCESSFUL : RESULT_FAILED);

        sendEventToAnalytics("contact_number_saved_action", params);
    }

    @Subscribe
    public void onDarioContactWritePermissionEvent(DarioContactWriteRequestEvent event)
    {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_RESULT, event.isPermissionGranted() ? RESULT_SUCCESSFUL : RESULT_FAILED);

        sendEventToAnalytics("write_contact_permission_action", params);
    }

    @Subscribe
    public void onCheckUpCallEvent(CheckUpCallEvent event)
    {
        sendEventToAnalytics("call_schedule_done_action", null);
    }

    @Subscribe
    public void onClinicsDataSharingStateSwitchEvent(ClinicsDataSharingStateSwitchEvent switchEvent)
    {
        Map<String, String> params = new HashMap<>();
        // The clinic sharing switch reuses the result key with granted or revoked instead of pass
        // or fail.
        params.put(KEY_RESULT, switchEvent.isEnabled() ? GRANTED : REVOKED);

        sendEventToAnalytics("clinic_sare_permission_action", params);
    }



    @Subscribe
    public void onMembershipUpdateClickEvent(MembershipUpdateClickEvent event)
    {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_TYPE, HOOK);

        sendEventToAnalytics("upgrade_hook_action", params);
    }

    @Subscribe
    public void onWelcomeScreenActionZoneClickEvent(WelcomeScreenActionZoneClickEvent event)
    {
        Map<String, String> params = new HashMap<>();

        params.put("page", String.valueOf(event.getPage()));
        params.put("zonePosition", String.valueOf(event.getZonePosition()));

        // The event name comes from the event itself, so this one handler serves every action
        // zone; page and zone position are sent as strings.
        sendEventToAnalytics(event.getEvent(), params);
        mAppsFlyerManager.updateEvent(event.getEvent(), params);

    }

//---------------------------------------------------------------- private methods section

    @Nullable
    private Map<String, String> keyValueToHashMap(String key, String value)
    {
        // Returns null when the key or value is null, letting callers pass possibly-null event
        // fields; otherwise a one-entry map.
        if (key == null || value == null) return null;
        Map<String, String> map = new HashMap<>(1);
        map.put(key, value);

        return map;
    }

    //analytics send method
    private void sendEventToAnalytics(String eventName)
    {
        // Both overloads send the same event to Flurry and Appsee, and every handler that reports
        // to those two goes through them.
        flurryManager.updateEvent(eventName);
        Appsee.addEvent(eventName);
    }

    private void sendEventToAnalytics(String eventName, Map params)
    {
        // params may be null when keyValueToHashMap rejected a null value; the map is passed as is
        // to both services.
        flurryManager.updateEvent(eventName, params);
        Appsee.addEvent(eventName, params);
    }

    //------------------------------------------------------------------------nested class
    private static class ScreenStateLogger
    {
        /**
         * Starts empty, and an empty name never matches in isLastScreenEquals, so no screen counts
         * as repeated until one is logged.
         */
        private String lastScreen = "";

        boolean isLastScreenEquals(String otherScreenName)
        {
            // After logScreen("Home"), checking "Home" is true; null, an empty name or any other
            // name gives false.
            return otherScreenName != null &&
                    otherScreenName.equals(lastScreen) &&
                    !otherScreenName.isEmpty();
        }

        void logScreen(String screenName)
        {
            lastScreen = screenName;
        }

        void clearScreen()
        {
            // Reset on stop so a new start begins with no remembered screen.
            lastScreen = "";
        }
    }

    //from appsflyer:
    public static Uri.Builder appendAnalyticsParamsToUri(Uri.Builder builder)
    {
        // Delegates to AppsFlyer so callers can add its parameters to a URI without referring to
        // AppsFlyer directly.
        return AppsFlyer.appendAnalyticsParamsToUri(builder);
    }
}
