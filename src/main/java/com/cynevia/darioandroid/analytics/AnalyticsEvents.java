/*
 * Holds package-private string constants that name analytics events and some event parameters,
 * plus two lookups. One maps a screen tag to its configured event name through
 * AppToDbScreenNameAdapter and throws NoSuchElementException when none exists. The other picks the
 * login-request event for an email or Facebook login. Changing a string value changes the name
 * every caller passes on, while renaming a constant does not.
 */
package com.cynevia.darioandroid.analytics;

import com.cynevia.darioandroid.fragments.registration.getstarted.login.data.LoginData;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.data.LoginMethods;

import java.util.NoSuchElementException;

//events
final class AnalyticsEvents {

    //Welcome screen
    final static String WELCOME_SCREEN_EVENT = "welcome_screen";
    final static String WELCOME_SLIDE_PAGE_VISITED = "page";
    final static String CONTACT_US_ACTION = "contact_us_action";

    // hamburger menu
    final static String OPEN_MENU_CLICKED_ACTION = "open_left_menu_action";
    final static String CONTACT_PERMISSION_WRITE_EVENT = "write_contact_permission_action";
    final static String DARIO_CONTACT_SAVE_EVENT = "contact_number_saved_action";

    // online help card
    final static String CLINIC_SARE_PERMISSION_ACTION = "clinic_sare_permission_action";

    //whats new
    final static String WHATS_NEW_EVENT = "whatsnew_action";
    final static String WHATS_NEW_PAGES_COUNT = "pages_count";
    final static String WHATS_NEW_LAST_PAGE = "last_page";

    //session check up call
    final static String CHECK_UP_CALL_EVENT = "call_schedule_done_action";

    //sign up
    final static String LOGIN_REQUESTED_ACT = "login_requested_action";
    final static String CONNECT_FB_REQUESTED_ACTION = "connect_fb_requested_action";
    final static String REGISTER_REQUESTED_ACTION = "register_requested_action";
    final static String RESET_PASSWORD_REQUESTED_ACTION = "reset_password_req_action";
    final static String WELCOME_METER_HOOK_REQUESTED = "dario_meter_hook_requested_action";
    final static String LOGIN_SUCCEDED = "login_succeded";

    // rate app
    final static String RATE_ACTION = "rate_action";

    // share screen
    final static String SHARE_SCREEN_CLICKED_ACTION = "shared_screen_clicked_action";
    final static String SHARE_PDF_ACTION = "share_pdf_action";

    //Meter Connection
    final static String METER_CONNECTED_ACTION = "meter_connected_action";

    //meter additional activation
    final static String METER_ACTIVATION_EXECUTED = "meter_activation_executed";


    //logbook
    final static String MEASUREMENT_MANUAL_DONE_ACTION = "measurement_manual_done_action";
    final static String MEASUREMENT_METER_DONE_ACTION = "measurement_meter_done_action";
    final static String EDIT_START_ACTION = "enter_edit_action";
    final static String EDIT_SAVED_ACTION = "save_data_action";
    final static String EDIT_CANCELED_ACTION = "exit_edit_action";
    final static String LOGBOOK_EDIT_ACTION = "logbook_edit_action";
    final static String LOGBOOK_DELETE_ACTION = "logbook_delete_action";
    final static String MEAL_REFERENCE_ADDED_ACTION = "meals_added_action";
    final static String FOOD_ITEM_ADDED_ACTION = "foodItem_added_action";
    final static String CARBS_ADDED_ACTION = "carbs_added_action";
    final static String HYPO_ADDED_EVENT = "hypo_added_action";
    final static String INSULIN_ADDED_ACTION = "insulin_added_action";
    final static String FOOD_ITEM_CREATED_ACTION = "foodItem_create_action";

    // dynamic popup flashlight
    final static String FLASHLIGHT_ON_ACTION = "flashlight_on_action";

    //in app pop-up
    final static String IN_APP_POPUP_SHOWN_EVENT = "dynamic_screen_action";
    final static String IN_APP_POPUP_IMAGE_NAME = "img_name";

    // statistics
    final static String OPEN_STATISTICS_CATEGORY_ACTION = "open_statistics_category_action";

    //reminders
    final static String REMINDER_CHANGE_ACTION = "reminder_change_action";

    //runkeeper
    final static String RUNKEEPER_CHANGE_STATE = "runkeeper_change_state";


    //tags
    final static String TAGS_ADDED_ACTION = "tags_added_action";


    //membership
    final static String MEMBERSHIP_UPDATE_CLICK_EVENT = "upgrade_hook_action";


    /**
     * Callers must catch NoSuchElementException for screens with no configured name. A null tag is
     * treated the same way.
     */
    static String screenTagToEventName(String screenTag) throws NoSuchElementException {
        // The null check comes first so that a null tag never reaches getConfigScreenName.
        if (screenTag == null || AppToDbScreenNameAdapter.getConfigScreenName(screenTag) == null) {
            throw new NoSuchElementException();
        }
        // The adapter is queried again here for the value already checked above.
        return AppToDbScreenNameAdapter.getConfigScreenName(screenTag);
    }

    /**
     * loginData must not be null, because method() is called on it directly. The method is
     * compared with ==, against exactly two LoginMethods values.
     */
    static String getLoginEventFromLoginData(LoginData loginData) {
        // Example: an email login yields "login_requested_action", and a Facebook login yields
        // "connect_fb_requested_action".
        if (loginData.method() == (LoginMethods.EMAIL_LOGIN)) {
            return LOGIN_REQUESTED_ACT;
        } else if (loginData.method() == (LoginMethods.FACEBOOK_LOGIN)) {
            return CONNECT_FB_REQUESTED_ACTION;
        }
        // Any other login method gives null, so callers must check the result before using it as
        // an event name.
        return null;
    }
}
