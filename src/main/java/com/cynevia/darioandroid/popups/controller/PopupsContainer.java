/*
 * Typed getters over LazyPopupsContainer, each pairing one fixed popup class with one DarioPopup
 * key. A getter's first call builds the view and appends it to the shared frame, and later calls
 * return the same instance. As a result, each popup type exists at most once per container, and
 * showing it again reconfigures that one view. Any getter can return null if reflective
 * construction failed.
 */
package com.cynevia.darioandroid.popups.controller;

import android.view.View;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.checkUpCall.CheckUpCallPopup;
import com.cynevia.darioandroid.popups.CropImagePopup;
import com.cynevia.darioandroid.popups.InfoAlertPopup;
import com.cynevia.darioandroid.popups.InfoDarioPopup;
import com.cynevia.darioandroid.popups.InfoListPopup;
import com.cynevia.darioandroid.popups.InfoTopPopup;
import com.cynevia.darioandroid.popups.InsightsPopup;
import com.cynevia.darioandroid.popups.LocalizationUpdatePopup;
import com.cynevia.darioandroid.popups.LorvivelPopup;
import com.cynevia.darioandroid.popups.ShareAppPopup;
import com.cynevia.darioandroid.popups.ShareGMEventPopup;
import com.cynevia.darioandroid.popups.ShareLoglistPopup;
import com.cynevia.darioandroid.popups.StatisticsDetailsPopup;
import com.cynevia.darioandroid.popups.TwoButtonsPopup;
import com.cynevia.darioandroid.popups.WeightGoalPopup;
import com.cynevia.darioandroid.popups.contact.ContactUsPopup;
import com.cynevia.darioandroid.popups.controller.types.DarioPopup;
import com.cynevia.darioandroid.popups.phone.SetPhonePopup;
import com.cynevia.darioandroid.popups.rate.RatePopup;
import com.cynevia.darioandroid.popups.rate.RateResponsePopup;

public class PopupsContainer extends LazyPopupsContainer<DarioPopup, View> {

    public PopupsContainer(FrameLayout container) {
        super(container);
    }

    /**
     * Views are appended on first use, so the frame's child order follows the order in which the
     * getters were first called, not the order of display.
     */
    public InfoListPopup getInfoListPopup() {
        return getPopup(InfoListPopup.class, DarioPopup.LIST_POPUP);
    }

    /**
     * Keep key and class paired. If SHARE_GM_EVENT were requested with another class, the cached
     * ShareGMEventPopup would come back through an unchecked cast.
     */
    public ShareGMEventPopup getShareGMEventPopup() {
        return getPopup(ShareGMEventPopup.class, DarioPopup.SHARE_GM_EVENT);
    }

    public ContactUsPopup getContactUsPopup() {
        return getPopup(ContactUsPopup.class, DarioPopup.CONTACT_US);
    }

    public ShareAppPopup getShareAppPopup() {
        return getPopup(ShareAppPopup.class, DarioPopup.SHARE_APP);
    }

    public LorvivelPopup getLorvivelPopup() {
        return getPopup(LorvivelPopup.class, DarioPopup.LORVIVEL);
    }

    public CheckUpCallPopup getCheckUpCallPopup() {
        return getPopup(CheckUpCallPopup.class, DarioPopup.CHECK_UP_CALL);
    }

    public RatePopup getRatePopup() {
        return getPopup(RatePopup.class, DarioPopup.RATE);
    }

    public RateResponsePopup getRateResponsePopup() {
        return getPopup(RateResponsePopup.class, DarioPopup.RATE_RESPONSE);
    }

    public InsightsPopup getInsightsPopup() {
        return getPopup(InsightsPopup.class, DarioPopup.INSIGHTS);
    }

    public StatisticsDetailsPopup getStatisticsDetailsPopup() {
        return getPopup(StatisticsDetailsPopup.class, DarioPopup.STATISTIC_DETAILS);
    }

    public WeightGoalPopup getWeightGoalPopup() {
        return getPopup(WeightGoalPopup.class, DarioPopup.WEIGHT_GOAL);
    }

    public CropImagePopup getCropImagePopup() {
        return getPopup(CropImagePopup.class, DarioPopup.CROP_IMAGE);
    }

    /**
     * DEFAULT maps to the plain InfoDarioPopup, the base type accepted by the controller's private
     * show helper.
     */
    public InfoDarioPopup getDefaultPopup() {
        return getPopup(InfoDarioPopup.class, DarioPopup.DEFAULT);
    }

    /**
     * A single alert instance is shared by every alert request and by the OK-button toggles in the
     * controller.
     */
    public InfoAlertPopup getAlertPopup() {
        return getPopup(InfoAlertPopup.class, DarioPopup.ALERT_POPUP);
    }

    public TwoButtonsPopup getTwoButtonsPopup() {
        return getPopup(TwoButtonsPopup.class, DarioPopup.TWO_BUTTONS_POPUP);
    }

    /**
     * Both showTopAlignedPopup overloads in the controller reconfigure this one instance.
     */
    public InfoTopPopup getTopAlignedPopup() {
        return getPopup(InfoTopPopup.class, DarioPopup.TOP_ALIGNED);
    }

    public LocalizationUpdatePopup getLocalizationUpdateProgressPopup() {
        return getPopup(LocalizationUpdatePopup.class, DarioPopup.LOCALIZATION_UPDATE);
    }

    /**
     * The PHONE key returns a SetPhonePopup, which the controller shows through that popup's own
     * show method rather than the shared helper.
     */
    public SetPhonePopup getSetPhoneNumberPopup() {
        return getPopup(SetPhonePopup.class, DarioPopup.PHONE);
    }

    public ShareLoglistPopup getShareLogListPopup() {
        return getPopup(ShareLoglistPopup.class, DarioPopup.SHARE_LOG_LIST);
    }
}
