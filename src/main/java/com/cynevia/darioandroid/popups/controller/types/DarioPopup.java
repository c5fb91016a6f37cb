/*
 * Names the kinds of popup the app can show; the constants carry no data or behaviour and serve
 * only as identifiers.
 */
package com.cynevia.darioandroid.popups.controller.types;

public enum DarioPopup {
    DEFAULT,
    TOP_ALIGNED,
    ALERT_POPUP,
    TWO_BUTTONS_POPUP,
    CONTACT_US,
    LIST_POPUP,
    SHARE_APP,
    SHARE_LOG_LIST,
    SHARE_GM_EVENT,
    STATISTIC_DETAILS,
    INSIGHTS,
    LOCALIZATION_UPDATE,
    CROP_IMAGE,
    PHONE,
    WEIGHT_GOAL,
    LORVIVEL,
    CHECK_UP_CALL, RATE, RATE_RESPONSE
}
