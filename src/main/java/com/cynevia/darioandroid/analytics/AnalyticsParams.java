/*
 * Holds the parameter keys and value strings that AnalyticsManager puts into its event maps
 * through a static import; the class and constants are package-private, so they are reachable only
 * from the analytics package.
 */
package com.cynevia.darioandroid.analytics;

class AnalyticsParams
{
    //shared
    static final String KEY_RESULT = "result";
    /**
     * Values for KEY_RESULT; the same key also carries GRANTED or REVOKED for clinic data sharing.
     */
    static final String RESULT_SUCCESSFUL = "pass";
    static final String RESULT_FAILED = "fail";
    static final String KEY_FAILURE_REASON = "failure_reason";
    /**
     * These reason values are reused under KEY_FAILURE_REASON by the registration, meter
     * activation and login handlers.
     */
    static final String NO_INTERNET_CONNECTION = "no_internet_connection";
    static final String UNKNOWN = "unknown";
    static final String TIMEOUT = "timeout";

    /**
     * KEY_STATE takes the enabled or disabled value; KEY_TYPE carries strings such as a share
     * format or an enum name, or HOOK.
     */
    static final String KEY_STATE = "state";
    static final String VALUE_STATE_ENABLED = "enabled";
    static final String VALUE_STATE_DISABLED = "disabled";
    static final String KEY_TYPE = "type";

    // for registration
    static final String KEY_USER_DIABETES_TYPE = "diabetesType";
    static final String CODE_RETREIVAL_ERROR = "code_retrival_error";
    static final String USER_ALREADY_EXIST = "user_already_exist";
    static final String EXIT_CODE_SCREEN = "exit_code_screen";

    //meter activation
    static final String VALUE_WRONG_SERIAL_FROM_METER = "wrong_serial_from_meter";
    static final String VALUE_SERVER_ERROR = "server_error";
    static final String VALUE_REGION_UNKNOWN = "region_unknown";

    //login
    static final String PERSONAL_DATA = "personal_data";
    static final String SERVER_INITIAL_PULL = "server_initial_pull";
    static final String SERVER_USER_SECRET = "server_user_secret";
    static final String SERVER_TOKEN = "server_token";
    static final String SERVER_TOKEN_FOR_FACEBOOK = "server_token_for_facebook";
    static final String LOCAL_CREDENTIALS_VALIDATION = "local_credentials_validation";
    static final String VALUE_RESULT_NONE = "none";
    static final String VALUE_RESULT_CANCELED = "canceled";

    static final String KEY_TAG = "tag";
    static final String KEY_MEAL = "meal";

    static final String GRANTED = "granted";
    static final String REVOKED = "revoked";

    static final String HOOK = "hook";

}
