/*
 * Front end for showing popups and action sheets inside one FrameLayout. Popup views come lazily
 * from a PopupsContainer and action sheets from an ActionSheetsContainer; both add their views to
 * the same frame, and in-app popups are passed on to an InAppPopupsController built over it. At
 * most one action sheet is tracked, in mShownActionSheet. showActionSheet hides the current sheet
 * before applying the next one, and the field is cleared by hideActionSheet, clearShownActionSheet
 * or the sheet's own hide listener. Most show methods configure the cached popup and then call
 * show, which raises it above its siblings so back presses close it first.
 */
package com.cynevia.darioandroid.popups.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.DarioLocalizedActivity;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.checkUpCall.CheckUpCallPopup;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.inapp.popup.InAppPopupCallbackComposite;
import com.cynevia.darioandroid.inapp.popup.InAppPopupsController;
import com.cynevia.darioandroid.popups.BaseCustomPopup;
import com.cynevia.darioandroid.popups.CropImagePopup;
import com.cynevia.darioandroid.popups.IPopupView;
import com.cynevia.darioandroid.popups.InfoAlertPopup;
import com.cynevia.darioandroid.popups.InfoDarioPopup;
import com.cynevia.darioandroid.popups.InfoListPopup;
import com.cynevia.darioandroid.popups.InsightsPopup;
import com.cynevia.darioandroid.popups.LocalizationUpdatePopup;
import com.cynevia.darioandroid.popups.LorvivelPopup;
import com.cynevia.darioandroid.popups.ShareAppPopup;
import com.cynevia.darioandroid.popups.ShareGMEventPopup;
import com.cynevia.darioandroid.popups.ShareLoglistPopup;
import com.cynevia.darioandroid.popups.StatisticsDetailsPopup;
import com.cynevia.darioandroid.popups.TwoButtonsPopup;
import com.cynevia.darioandroid.popups.WeightGoalPopup;
import com.cynevia.darioandroid.popups.actionSheets.BaseActionSheet;
import com.cynevia.darioandroid.popups.contact.ContactUsPopup;
import com.cynevia.darioandroid.popups.controller.types.DarioActionSheet;
import com.cynevia.darioandroid.popups.phone.SetPhoneActionsHandler;
import com.cynevia.darioandroid.popups.rate.RateResponseType;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.List;
import java.util.Map;

public class PopupsController {

    /**
     * Walked in reverse on back press. The helper containers add their views to this frame as
     * well.
     */
    private FrameLayout mViewContainer;
    private ActionSheetsContainer mActionSheetsContainer;
    private PopupsContainer mPopupsContainer;

    private InAppPopupsController inAppPopupsController;

    /**
     * Notified only by hideActionSheet, not when a sheet hides itself through the listener set in
     * applyShownActionSheet.
     */
    private ActionSheetHideListener mActionSheetHideListener;
    /**
     * The sheet currently treated as shown, or null. Only BaseActionSheet values are ever stored
     * here.
     */
    private BaseCustomPopup mShownActionSheet;

    /**
     * Only the helpers are built here. No popup or sheet view exists until the first request for
     * it.
     */
    public PopupsController(FrameLayout mViewContainer) {
        this.mViewContainer = mViewContainer;
        mPopupsContainer = new PopupsContainer(mViewContainer);
        mActionSheetsContainer = new ActionSheetsContainer(mViewContainer);
        inAppPopupsController = new InAppPopupsController(mViewContainer);
    }

    /**
     * Returns the cached sheet, creating it on first use, but does not show it.
     */
    public <T extends BaseActionSheet> T getActionSheet(DarioActionSheet actionSheet) {
        return mActionSheetsContainer.getActionSheet(actionSheet);
    }

    public void setActionSheetHideListener(ActionSheetHideListener listener) {
        mActionSheetHideListener = listener;
    }

    /**
     * Works on the shared alert popup whether or not it is visible, and creates it if needed.
     */
    public void showOkButton() {
        mPopupsContainer.getAlertPopup().showOkButton();
    }

    public void hideOkButton() {
        mPopupsContainer.getAlertPopup().hideOkButton();
    }

    /**
     * Does nothing when no sheet is tracked. The field is cleared before the listener runs, so the
     * listener sees isActionSheetShown() as false.
     */
    public void hideActionSheet() {
        if (mShownActionSheet != null) {
            mShownActionSheet.hide();
            mShownActionSheet = null;
            if (mActionSheetHideListener != null) {
                mActionSheetHideListener.onHide();
            }
        }
    }

    /**
     * Ignored while the current sheet is animating, and when the same instance is requested again
     * with an equal tag. Otherwise the tag is set, the current sheet hides, and the new sheet is
     * applied in the hide callback. The field is nulled at once, so isActionSheetShown() reads
     * false during the change. Example: sheet A is shown with tag "x" and A is requested with "y";
     * A is retagged, hidden, then reapplied with setHideListener false.
     */
    public void showActionSheet(final BaseActionSheet actionSheet, Object tag,
                                final BaseActionSheet.InitializeListener actionSheetInitTask) {
        if (mShownActionSheet != null) {
            if (mShownActionSheet.isAnimating()) {
                return;
            }

            // This compares instance identity, not content.
            final boolean isSame = mShownActionSheet == actionSheet;
            if (isSame) {
                final Object currentTag = mShownActionSheet.getTag();
                // A null current tag never matches, so a repeat request for the same sheet still
                // runs the hide-and-show cycle.
                if (currentTag != null && currentTag.equals(tag)) {
                    return;
                }
            }


            if (actionSheet != null) {
                actionSheet.setTag(tag);
            }

            // The next sheet is applied only from this callback, after the current one has
            // finished hiding.
            mShownActionSheet.hide(new Runnable() {
                @Override
                public void run() {
                    applyShownActionSheet(actionSheet, actionSheetInitTask, !isSame);
                }
            });
            mShownActionSheet = null;
        } else {
            if (actionSheet != null) {
                actionSheet.setTag(tag);
            }

            // No sheet is tracked, so the sheet is applied at once and a hide listener is
            // attached.
            applyShownActionSheet(actionSheet, actionSheetInitTask, true);
        }
    }

    /**
     * A null sheet leaves nothing tracked. The init listener runs before show() so that content is
     * set before the sheet appears. setHideListener is false only when the same instance is
     * reshown, and in that case no new listener is set.
     */
    private void applyShownActionSheet(BaseActionSheet actionSheet, BaseActionSheet.InitializeListener actionSheetInitTask, boolean setHideListener) {

        mShownActionSheet = actionSheet;

        if (mShownActionSheet != null) {
            if (actionSheetInitTask != null) {
                actionSheetInitTask.onReadyToInit(mShownActionSheet);
            }
            mShownActionSheet.show();
            if (setHideListener) {
                mShownActionSheet.setOnHideListener(new BaseCustomPopup.OnHideListener() {
                    @Override
                    public void onHide(BaseCustomPopup baseCustomPopup) {
                        if (mShownActionSheet != null) {
                            mShownActionSheet.setTag(null);
                        }
                        mShownActionSheet = null;
                    }
                });
            }
        }
    }

    public boolean isActionSheetShown() {
        return mShownActionSheet != null;
    }

    /**
     * This cast holds because only BaseActionSheet values are assigned to the field.
     */
    public BaseActionSheet getShownActionSheet() {
        return (BaseActionSheet) mShownActionSheet;
    }

    /**
     * Stops tracking without hiding the sheet or calling any listener.
     */
    public void clearShownActionSheet() {
        mShownActionSheet = null;
    }

    /**
     * The false form of initOrientationView runs before the parameters and updateInfo are applied.
     */
    public void showGMEventPopup(DarioEventGlucoseMeasurement eventGm, int position) {
        ShareGMEventPopup popup = mPopupsContainer.getShareGMEventPopup();
        popup.initOrientationView(false);

        popup.setParameters(eventGm, position);
        popup.updateInfo();
        show(popup);
    }

    /**
     * The getter builds the popup if it is absent, so calling this first adds the view to the
     * frame even though nothing is shown.
     */
    public void initShareGMEventPopupView() {
        if (mPopupsContainer.getShareGMEventPopup().isVisible()) {
            mPopupsContainer.getShareGMEventPopup().initOrientationView();
        }
    }

    public void showShareAppPopup() {
        ShareAppPopup popup = mPopupsContainer.getShareAppPopup();
        popup.updateViews();
        show(popup);
    }

    /**
     * Calls the popup's own show(), skipping bringToFront, so the popup is not raised above its
     * siblings; the same applies to the rate, rate-response and phone popups.
     */
    public void showLorvivelPopup() {
        final LorvivelPopup popup = mPopupsContainer.getLorvivelPopup();
        popup.applyLocalization();
        popup.show();
    }

    /**
     * Passes straight through; these popups are not cached by mPopupsContainer.
     */
    public void showInAppPopup(Map<String, Object> params, InAppPopupCallbackComposite callback) {
        inAppPopupsController.showInAppPopup(params, callback);
    }

    public CheckUpCallPopup getCheckUpCallPopup() {
        return mPopupsContainer.getCheckUpCallPopup();
    }

    public void showRatePopup() {
        mPopupsContainer.getRatePopup().show();
    }

    public void showRateResponsePopup(RateResponseType type) {
        mPopupsContainer.getRateResponsePopup().show(type);
    }

    public void showInsightsPopup(String message) {
        InsightsPopup popup = mPopupsContainer.getInsightsPopup();
        popup.setMessageText(message);
        show(popup);
    }

    /**
     * The popup is returned after show so that the caller can fill it in.
     */
    public StatisticsDetailsPopup showStatisticsDetailsPopup() {
        StatisticsDetailsPopup popup = mPopupsContainer.getStatisticsDetailsPopup();
        show(popup);
        return popup;
    }

    public WeightGoalPopup showWeightGoalPopup() {
        WeightGoalPopup popup = mPopupsContainer.getWeightGoalPopup();
        show(popup);
        return popup;
    }

    public void showCropImagePopup(int maxWidth, int maxHeight, String path, CropImagePopup.CropImageListener listener) {
        CropImagePopup popup = mPopupsContainer.getCropImagePopup();
        popup.setCropImage(maxWidth, maxHeight, path, listener);
        show(popup);
    }

    /**
     * The null check covers a failed reflective build. Calling this before any show creates the
     * popup.
     */
    public boolean isCropImagePopupVisible() {
        CropImagePopup popup = mPopupsContainer.getCropImagePopup();
        return popup != null && popup.isVisible();
    }

    public void showDefaultPopup(String message, String descriptionMessage, String okButton) {
        InfoDarioPopup popup = mPopupsContainer.getDefaultPopup();
        popup.setHeaderAndMessage(message, descriptionMessage, okButton);
        show(popup);
    }

    /**
     * If initialize throws the missing-argument exception, the message is logged and the popup is
     * not shown.
     */
    public void showAlertPopup(Map<String, Object> parameters) {
        InfoAlertPopup popup = mPopupsContainer.getAlertPopup();

        try {
            popup.initialize(parameters);
        } catch (InfoAlertPopup.AlertPopupMissingArgumentException e) {
            DarioUtils.log(e.getMessage());
            return;
        }

        show(popup);
    }

    public boolean isAlertPopupShown() {
        return mPopupsContainer.getAlertPopup().getVisibility() == View.VISIBLE;
    }

    /**
     * Reconfigures the same alert instance used by the map-based overload, then returns it so the
     * caller can keep a handle.
     */
    public InfoAlertPopup showAlertPopup(String message, String okButton, Runnable onFinished,
                                         Runnable onHide) {
        InfoAlertPopup popup = mPopupsContainer.getAlertPopup();
        popup.initialize(message, okButton, onFinished, onHide);
        show(popup);

        return popup;
    }

    public TwoButtonsPopup showTwoButtonsPopup(String message, String okButton, Runnable onFinished,
                                               Runnable onHide) {
        TwoButtonsPopup popup = mPopupsContainer.getTwoButtonsPopup();
        popup.initialize(message, okButton, onFinished, onHide);
        show(popup);

        return popup;
    }

    /**
     * Both overloads fetch the same instance twice; the four-argument form also passes
     * isCancelEnabled.
     */
    public void showTopAlignedPopup(String header, String message, String okButton) {
        mPopupsContainer.getTopAlignedPopup().setHeaderAndMessage(header, message, okButton);
        show(mPopupsContainer.getTopAlignedPopup());
    }

    public void showTopAlignedPopup(String header, String message, String okButton,
                                    boolean isCancelEnabled) {
        mPopupsContainer.getTopAlignedPopup().setHeaderAndMessage(header, message, okButton, isCancelEnabled);
        show(mPopupsContainer.getTopAlignedPopup());
    }

    public void showListPopup(String header, String message, List<String> items,
                              InfoListPopup.ListItemOnClickListener listener) {
        InfoListPopup popup = mPopupsContainer.getInfoListPopup();
        popup.setHeaderAndContentItems(header, message, items, listener);
        show(popup);
    }

    /**
     * Hides the list popup directly, whether or not it is the topmost one.
     */
    public void dismissListPopup() {
        mPopupsContainer.getInfoListPopup().hide();
    }

    public LocalizationUpdatePopup showLocalizationUpdateProgressPopup(DarioLocalizedActivity activity, int currentVersion) {
        LocalizationUpdatePopup popup = mPopupsContainer.getLocalizationUpdateProgressPopup();
        popup.initialize(activity, currentVersion);
        show(popup);

        return popup;
    }

    public void showEnterPhonePopup(SetPhoneActionsHandler actionsHandler) {
        mPopupsContainer.getSetPhoneNumberPopup().show(actionsHandler);
    }

    public void showDarioContactsPopup(TabDarioActivity activity) {
        ContactUsPopup popup = mPopupsContainer.getContactUsPopup();
        popup.updateInfo(activity);
        show(popup);
    }

    /**
     * Hides only the last visible IPopupView in the container's child order and returns true, so
     * each back press closes one popup. Returns false when none is visible, leaving the press to
     * the caller.
     */
    public boolean hideDialogsOnBackPressed() {
        // The last child is the most recently added or raised view, because bringToFront in show
        // moves a view to the end of the frame's child list.
        for (int i = mViewContainer.getChildCount() - 1; i >= 0; --i) {
            View child = mViewContainer.getChildAt(i);
            if (child instanceof IPopupView) {
                IPopupView popup = (IPopupView) child;
                if (popup.isVisible()) {
                    popup.hide();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Showing is skipped if the popup could not be built. The first show passes false to
     * initViews; initShareLoglistPopupView passes true.
     */
    public void showShareLoglistPopup(Activity activity) {
        ShareLoglistPopup popup = mPopupsContainer.getShareLogListPopup();
        if (popup != null) {
            popup.initViews(LayoutInflater.from(activity), false);
            show(popup);
        }
    }

    /**
     * Rebuilds the views with the true flag, and only while the popup is visible.
     */
    public void initShareLoglistPopupView(Activity activity) {
        ShareLoglistPopup popup = mPopupsContainer.getShareLogListPopup();
        if (popup.isVisible()) {
            popup.initViews(LayoutInflater.from(activity), true);
        }
    }

    /**
     * bringToFront moves the popup to the end of the frame's children. It then draws above the
     * other popups and is the first one that hideDialogsOnBackPressed finds.
     */
    private void show(InfoDarioPopup popup) {
        popup.bringToFront();
        popup.show();
    }

    /**
     * Takes no arguments because at most one sheet is tracked at a time.
     */
    public interface ActionSheetHideListener {
        public void onHide();
    }

}
