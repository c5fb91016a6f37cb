/*
 * Hosts the main signed-in screen. It combines a sliding left menu with a set of tab fragments
 * that are all created once, added to one container and then detached, so that only the current
 * one is attached or shown. Menu taps go through onSlideMenuItemClick into switchMenuFragment,
 * which hides or detaches the old fragment, attaches or shows the new one, broadcasts a
 * screen-change notification and records the current and previous tags in static fields. The
 * activity registers observers on the shared notification manager for sync results, localization
 * and region changes, login failures, tech-mode and tool-state updates, and removes them by owner
 * in onPause and onDestroy. onCreate must build the menu before setContentView, because
 * setContentView creates the menu adapter over the already built items, and creating the fragments
 * then needs that adapter. Emergency mode, read through EmergencyModeHelper, disables sliding and
 * the database adapter, and skips the profile, membership and chat setup.
 */
package com.cynevia.darioandroid;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.cynevia.darioandroid._devmode.DevOptionsFragment;
import com.cynevia.darioandroid._devmode.graph.GraphSignalFragment;
import com.cynevia.darioandroid._devmode.setting.SettingTechMode;
import com.cynevia.darioandroid._devmode.tool.DarioTechModeUpdateNotification;
import com.cynevia.darioandroid.checkUpCall.CheckUpCallControl;
import com.cynevia.darioandroid.communication.errorCodes.HTTP_ERROR_CODE;
import com.cynevia.darioandroid.communication.exception.LoginFailedException;
import com.cynevia.darioandroid.community.facebook.FacebookController;
import com.cynevia.darioandroid.couchdb.CDBDatabase;
import com.cynevia.darioandroid.couchdb.CouchMigrationUseCase;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.crypto.Crypto;
import com.cynevia.darioandroid.custom.LinearLayoutWithAllTouchListener;
import com.cynevia.darioandroid.custom.MenuListView;
import com.cynevia.darioandroid.darioService.DarioServiceManager;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.DarioEventType;
import com.cynevia.darioandroid.database.event.DarioTransactionEventEntity;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.dialogs.IAlertDialogResultListener;
import com.cynevia.darioandroid.emergencymode.EmergencyModeHelper;
import com.cynevia.darioandroid.fragments.AboutFragment;
import com.cynevia.darioandroid.fragments.SendLogsFragment;
import com.cynevia.darioandroid.fragments.TechModeFragment;
import com.cynevia.darioandroid.fragments.a1c.A1CFragment;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.chat.ChatTransitFragment;
import com.cynevia.darioandroid.fragments.chat.twillio.accessToken.IChatLoginManager;
import com.cynevia.darioandroid.fragments.entry.DataEntryTransitFragment;
import com.cynevia.darioandroid.fragments.entry.FoodMenuTransitFragment;
import com.cynevia.darioandroid.fragments.goal.SetMyGoalsFragment;
import com.cynevia.darioandroid.fragments.header.HeaderFragment;
import com.cynevia.darioandroid.fragments.help.TermsOfUseFragment;
import com.cynevia.darioandroid.fragments.help.guideme.GuideMeFragment;
import com.cynevia.darioandroid.fragments.help.support.SupportFragment;
import com.cynevia.darioandroid.fragments.help.usermanual.AppUserGuideFragment;
import com.cynevia.darioandroid.fragments.help.usermanual.SystemUserGuideFragment;
import com.cynevia.darioandroid.fragments.help.walkthrough.WalkThroughFragment;
import com.cynevia.darioandroid.fragments.inbox.InboxFragment;
import com.cynevia.darioandroid.fragments.inbox.tab.view.InboxDetailedFragment;
import com.cynevia.darioandroid.fragments.inbox.utils.InboxCountChangeObserver;
import com.cynevia.darioandroid.fragments.inbox.utils.InboxCountController;
import com.cynevia.darioandroid.fragments.insight.InsightsFragment;
import com.cynevia.darioandroid.fragments.logbook.LogbookFragment;
import com.cynevia.darioandroid.fragments.logbook.list.LogListFragment;
import com.cynevia.darioandroid.fragments.measurement.MeasurementFragment;
import com.cynevia.darioandroid.fragments.membership.MembershipFragment;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.fragments.navigation.eventBusEvents.OnNavigatingToScreenEvent;
import com.cynevia.darioandroid.fragments.news.DarioNewsFragment;
import com.cynevia.darioandroid.fragments.order.web.ShopPlansFragment;
import com.cynevia.darioandroid.fragments.order.web.ShopProductsFragment;
import com.cynevia.darioandroid.fragments.registration.RegistrationRestoreUtils;
import com.cynevia.darioandroid.fragments.reminders.RemindersTransitFragment;
import com.cynevia.darioandroid.fragments.settings.RealTimeAlerts.RealTimeAlertsFragment;
import com.cynevia.darioandroid.fragments.settings.account.AccountSettingsTransitFragment;
import com.cynevia.darioandroid.fragments.settings.clinics.ClinicsDataSharingTransitFragment;
import com.cynevia.darioandroid.fragments.settings.diabetes.DiabetesProfileFragment;
import com.cynevia.darioandroid.fragments.settings.fitness.ConnectedAppsTransitFragment;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.FitnessAppSyncHelper;
import com.cynevia.darioandroid.fragments.settings.profile.PersonalProfileFragment;
import com.cynevia.darioandroid.fragments.statistics.StatisticsFragment;
import com.cynevia.darioandroid.fragments.weightLog.WeightLogFragment;
import com.cynevia.darioandroid.inapp.InappManagerFactory;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.membership.UserMembershipControl;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationManager;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.audit.DarioNotificationReminderLogout;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbNewMeasurement;
import com.cynevia.darioandroid.notifications.general.DarioNotificationScreenChange;
import com.cynevia.darioandroid.notifications.loc.DarioNotificationLocAskUserToChange;
import com.cynevia.darioandroid.notifications.loc.DarioNotificationLocAskUserToUpdate;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncAlert;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncChangeScenario;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncFinished;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncLoginFailed;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncNewEventAdded;
import com.cynevia.darioandroid.popups.InfoAlertPopup;
import com.cynevia.darioandroid.popups.InfoDarioPopup;
import com.cynevia.darioandroid.popups.ShareLoglistPopup;
import com.cynevia.darioandroid.popups.controller.InfoPopupProvider;
import com.cynevia.darioandroid.popups.controller.PopupsController;
import com.cynevia.darioandroid.popups.phone.SetPhoneActionsHandler;
import com.cynevia.darioandroid.push.GooglePlayManager;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.slidingpane.SlidingPaneLayout;
import com.cynevia.darioandroid.slidingpane.menu.PanelMenuAdapter;
import com.cynevia.darioandroid.slidingpane.menu.PanelMenuItem;
import com.cynevia.darioandroid.slidingpane.menu.PanelMenuItemDev;
import com.cynevia.darioandroid.slidingpane.menu.PanelMenuItemProfile;
import com.cynevia.darioandroid.slidingpane.notifications.utils.NotificationsController;
import com.cynevia.darioandroid.statistics.calculation.InsightsCalculation;
import com.cynevia.darioandroid.tutorial.TutorialActivity;
import com.cynevia.darioandroid.utils.DarioLayoutDirection;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.DiabetesUtils;
import com.cynevia.darioandroid.utils.DisplayUtils;
import com.cynevia.darioandroid.utils.FileUtils;
import com.cynevia.darioandroid.utils.InsightsHelper;
import com.cynevia.darioandroid.utils.LocalizationUnitsHelper;
import com.cynevia.darioandroid.utils.PeriodUtils;
import com.cynevia.darioandroid.utils.PreferencesUtils;
import com.cynevia.darioandroid.utils.ReminderUtils;
import com.cynevia.darioandroid.utils.UpdateListener;
import com.cynevia.darioandroid.utils.avatar.IAddAndGetProfileImageGatewayFactory;
import com.cynevia.darioandroid.utils.avatar.IGetAndSetProfileImageUseCase;
import com.cynevia.darioandroid.utils.avatar.PersonalProfileImageController;
import com.cynevia.darioandroid.utils.contact.DarioContactHelper;
import com.cynevia.darioandroid.utils.disabler.ToolControlActionsProvider;
import com.cynevia.darioandroid.utils.disabler.ToolDisableController;
import com.cynevia.darioandroid.utils.disabler.ToolStateUpdater;
import com.cynevia.darioandroid.utils.disabler.ToolStateUtils;
import com.cynevia.darioandroid.utils.phone.PhoneUpdateActionsProvider;
import com.cynevia.darioandroid.utils.phone.UserPhoneUpdateManager;
import com.cynevia.darioandroid.welcome.WelcomeActivity;
import com.cynevia.darioandroid.whatsnew.WhatsNewHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.internal.util.SubscriptionList;

/**
 * Receives membership changes through onUpdate, which adds or removes the plan menu entry. It also
 * serves alert popups to other code through showAlertPopup, which forwards to the popups
 * controller built in setContentView.
 */
public class TabDarioActivity extends BasePermissionsActivity implements UpdateListener<MembershipModel>,
        InfoPopupProvider {
    public static final int SEND_EMAIL_INTENT = 1235;
    /**
     * Bundle key under which onSaveInstanceState stores the current fragment tag; onCreate reads
     * it back and reopens that screen through restoreActiveFragment.
     */
    private static final String CURRENT_TAG_KEY = "current_tag";
    /**
     * Argument key a fragment can carry so that back press switches to the fragment named there
     * instead of calling the fragment's own performBackPressAction.
     */
    public static final String KEY_BACK_PRESS_FRAGMENT_NAVIGATE = "back_press_navigate_fragment";
    /**
     * Boolean intent extra; when it is true, onNewIntent requests the microphone and location
     * permissions listed in getAfterLoginPermissions.
     */
    public static final String KEY_REQUEST_AFTER_LOGIN_PERMISSIONS = "request_permissions";

    /**
     * Static, so the value outlives any single activity instance and is readable through the
     * static getters. switchMenuFragment and onTabChangeFromQDE update it after committing a
     * switch. switchMenuFragment refuses to navigate while it is null, which holds until
     * initializeMenuFragments sets it to the measurement tag.
     */
    private static String mCurrentFragmentTag;
    /**
     * Tag shown before the current one. Back press in statistics alternative mode and
     * swapToPreviousFragment use it. A switch away from the data-entry screen does not overwrite
     * it, so going back skips that screen.
     */
    private static String mPreviousFragmentTag;
    public static boolean is_active; // true while the activity is started
    /**
     * List position of the expanded menu group, or -1 when no group is expanded; it always travels
     * with mOpenMenuItem, the row view of that same group.
     */
    protected int mOpenItemIndex;
    protected PanelMenuAdapter mMenuAdapter; // Adapter for sliding menu
    public View mOpenMenuItem;
    private static final int PICK_CONTACT = 1234;
    public static boolean newEventHappened = false;

    /**
     * Set from the isReminderTapped extra of every intent that has extras; when it is true,
     * onNewIntent opens the measurement screen.
     */
    public static boolean bReminderTapped = false;
    /**
     * When true and the statistics screen is current, back press returns to the previous fragment.
     * Every switch to statistics resets it to false.
     */
    public boolean statistics_alternative_mode = false;
    protected SlidingPaneLayout mBaseSlidingLayout;
    private View mTabContainer; // tab dario background container

    /**
     * Static gate that limits the app to one localization update prompt at a time. The observer
     * clears it when it shows the dialog. onCreate sets it again, and so does hiding the update
     * progress popup; declining the dialog leaves it false.
     */
    static boolean askForUpdate = true;
    /**
     * Saved by pickContact and called from onActivityResult with the email address of the picked
     * contact.
     */
    private ShareLoglistPopup.OnContactPick mOnContactPickCallback;
    /**
     * When false, and neither emergency mode nor the statistics case applies, back press does
     * nothing after closing the action sheet and dialogs; onCreate resets it to true.
     */
    public static boolean useBackPress = true;
    /**
     * Tag being switched to. It is assigned before the switch checks, so the menu selection
     * follows the request even when the fragment switch itself returns early.
     */
    private String mActiveTabTag;
    private ScreenSwitchController mScreenSwitchController;

    public HeaderFragment mHeader;

    /**
     * Binds the menu list inside the freshly inflated sliding layout to an adapter over menuItems,
     * so menuItems must be filled before this runs. Menu taps are ignored while
     * mIsMenuClickAllowed is false, and also whenever the left pane is not open.
     * switchMenuFragment clears the flag when it runs with the pane open, and the pane-close
     * listener sets it back.
     */
    protected void configureContentViewElements() {
        // Only the left pane is used at start; right sliding stays off until
        // onConfigurationChanged or a caller enables it.
        mBaseSlidingLayout.setRightSlideAllowed(false);
        mOpenItemIndex = -1;
        leftMenuList = (MenuListView) mBaseSlidingLayout.findViewById(R.id.left_drawer_list);

        mMenuAdapter = new PanelMenuAdapter(this, menuItems, mRes);
        // Sub-entry rows carry their PanelMenuSubItem as the view tag; the tag string of that item
        // decides the target screen through goToItemMenu.
        mMenuAdapter.setOnSubItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mIsMenuClickAllowed) {
                    return;
                }
                if (mBaseSlidingLayout.isLeftPaneOpen()) {
                    Object tag = v.getTag();
                    if (tag instanceof PanelMenuItem.PanelMenuSubItem) {
                        goToItemMenu(((PanelMenuItem.PanelMenuSubItem) tag).tag);
                    }
                }
            }
        });

        leftMenuList.setAdapter(mMenuAdapter);
        mMenuAdapter.setOnPressedListener(new MenuListView.OnPressedListener() {
            @Override
            public void onPress(int position) {
                // Keeps exactly one visible row in the pressed state. The loop walks the visible
                // range, skips entries with no child view, clears ignore-press on each row,
                // unpresses the other rows, and presses the tapped row with ignore-press set so
                // that later touch events do not clear its state.
                int firstVisiblePos = leftMenuList.getFirstVisiblePosition();
                int lastVisiblePos = leftMenuList.getLastVisiblePosition();

                for (int i = firstVisiblePos; i <= lastVisiblePos; i++) {
                    LinearLayoutWithAllTouchListener sibling = (LinearLayoutWithAllTouchListener) leftMenuList
                            .getChildAt(i);

                    if (sibling == null) {
                        continue;
                    }

                    sibling.setIgnorePress(false);
                    if (i != position) {
                        sibling.setPressed(false);
                    } else {
                        sibling.setPressed(true);
                        sibling.setIgnorePress(true);
                    }
                }
            }
        });

        leftMenuList.setDividerHeight(0);

        // Re-enables menu taps once the pane has fully closed, undoing the block that
        // switchMenuFragment sets when it switches with the pane still open.
        mBaseSlidingLayout.setOnPanelCloseListener(new Runnable() {

            @Override
            public void run() {
                mIsMenuClickAllowed = true;
            }
        });

        // Handles taps on top-level rows. An expandable row toggles its sub-list, while a
        // non-expandable row, or a row whose view has no ViewHolder tag, navigates straight to its
        // tag. Opening a group first collapses any other open group, so at most one group is
        // tracked through mOpenItemIndex.
        leftMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mIsMenuClickAllowed) {
                    return;
                }
                if (mBaseSlidingLayout.isLeftPaneOpen()) {
                    PanelMenuItem mn = (PanelMenuItem) parent.getItemAtPosition(position);
                    // Collapses the group that was open before when a different row is tapped. Its
                    // row view is reached through mOpenMenuItem, because the adapter item alone
                    // holds only the open flag.
                    if (mOpenMenuItem != null && mOpenItemIndex != -1 && mOpenItemIndex != position) {
                        PanelMenuItem mn1 = (PanelMenuItem) parent.getItemAtPosition(mOpenItemIndex);
                        Object tag = mOpenMenuItem.getTag();
                        if (tag instanceof PanelMenuAdapter.ViewHolder) {
                            PanelMenuAdapter.ViewHolder holder = (PanelMenuAdapter.ViewHolder) tag;
                            holder.subList.collapse();
                            holder.arrow.setImageResource(R.drawable.arrow_menu_closed);
                            mn1.setIsOpen(false);

                            mOpenItemIndex = -1;
                            mOpenMenuItem = null;
                        }
                    }
                    Object tag = view.getTag();
                    if (tag instanceof PanelMenuAdapter.ViewHolder) {
                        PanelMenuAdapter.ViewHolder holder = (PanelMenuAdapter.ViewHolder) tag;
                        if (mn.isExpandable()) {
                            if (!mn.isOpen()) {
                                holder.arrow.setImageResource(R.drawable.arrow_menu_open);

                                mn.setIsOpen(true);
                                String tag1 = ((PanelMenuItem) parent.getItemAtPosition(position)).tag;
                                leftMenuList.clearAllPressedView();
                                mMenuAdapter.setSelectedItem(tag1, leftMenuList);
                                mOpenItemIndex = position;
                                mOpenMenuItem = view;
                                // Decides whether expanding will push the sub-list below the
                                // screen: the row's bottom edge on screen plus the full sub-list
                                // height is compared with the display height.
                                int[] loc = new int[2];
                                view.getLocationOnScreen(loc);
                                int containerHeight = holder.subList.getContainerHeight();
                                int mYpos = loc[1] + view.getHeight();
                                int displayHeight = DisplayUtils.getDisplayHeight(TabDarioActivity.this);

                                // Example: row bottom at 1500 px plus a 400 px sub-list gives 1900
                                // px, more than a 1800 px display, so the list scrolls to the
                                // group after the expand animation ends; with a 300 px sub-list it
                                // only expands.
                                if (displayHeight < mYpos + containerHeight) {
                                    holder.subList.expand(new Runnable() {
                                        @Override
                                        public void run() {
                                            leftMenuList.smoothScrollToPosition(mOpenItemIndex);
                                        }
                                    });
                                } else {
                                    holder.subList.expand();
                                }
                            } else {
                                // Tapping an already open group collapses it, resets its arrow and
                                // unselects the group entry.
                                holder.subList.collapse();
                                holder.arrow.setImageResource(R.drawable.arrow_menu_closed);
                                PanelMenuItem mn2 = (PanelMenuItem) parent.getItemAtPosition(position);
                                String tag1 = mn2.tag;
                                leftMenuList.clearAllPressedView();
                                mMenuAdapter.unselectItem(tag1, leftMenuList);
                                mn.setIsOpen(false);
                            }
                        } else {
                            // Items that are not PanelMenuItem end the handler without navigating.
                            Object item = parent.getItemAtPosition(position);
                            if (!(item instanceof PanelMenuItem)) {
                                return;
                            }
                            PanelMenuItem menuItem = (PanelMenuItem) item;
                            goToItemMenu(menuItem.tag);
                        }
                    } else {
                        Object item = parent.getItemAtPosition(position);
                        if (!(item instanceof PanelMenuItem)) {
                            return;
                        }
                        PanelMenuItem menuItem = (PanelMenuItem) item;
                        goToItemMenu(menuItem.tag);
                    }
                }
            }
        });
    }

    /**
     * A null tag is ignored, so entries without a target do nothing; onSlideMenuItemClick itself
     * relies on a non-null tag.
     */
    private void goToItemMenu(String menuTag) {
        if (menuTag != null) {
            onSlideMenuItemClick(menuTag);
        }

    }

    /**
     * Assigned in configureContentViewElements, so it stays null until setContentView has run.
     */
    protected MenuListView leftMenuList;
    /**
     * Top-level entries, which the adapter shares by reference. Any code that adds or removes
     * entries must then call notifyDataSetChanged on mMenuAdapter, as the observers and onUpdate
     * do.
     */
    private List<PanelMenuItem> menuItems;

    /**
     * Kept as a field so regionToolsUpdater can add or remove the A1C and insights entries after
     * the menu has been built.
     */
    private List<PanelMenuItem.PanelMenuSubItem> analyticsMenuSubItems;
    /**
     * Non-null exactly while the plan entry is in menuItems; onUpdate checks it so the entry is
     * never added twice or removed when absent.
     */
    private PanelMenuItem membershipMenuItem;
    /**
     * Created only when the environment shows hints. setDevMenuItemEnabled can remove it, but
     * nothing in this class adds it back afterwards.
     */
    private PanelMenuItem devMenuItem;
    /**
     * Kept so techModeUpdateObserver can add or remove the tech mode entry at run time.
     */
    private List<PanelMenuItem.PanelMenuSubItem> helpMenuSubItems;

    private List<PanelMenuItem.PanelMenuSubItem> devMenuSubItem;
    private CheckUpCallControl checkUpCallControl;
    private PersonalProfileImageController mProfileImageController;
    /**
     * Reports tool and region state changes to regionToolsUpdater once
     * registerGlobalEventObservers has registered it.
     */
    private ToolDisableController mToolDisableController = new ToolDisableController();

    protected boolean mIsMenuClickAllowed = true;
    /**
     * Its observer, added in onPostCreate, pushes the message count into the menu badge; onDestroy
     * clears it.
     */
    private InboxCountController inboxUnreadMessageCountController = new InboxCountController();

    /**
     * Reads the database through this activity's getDBAdapter, so in emergency mode it gets null.
     * It asks for a phone number through the popups controller, which exists only after
     * setContentView.
     */
    private UserPhoneUpdateManager mUserPhoneUpdateManager = new UserPhoneUpdateManager(
            new PhoneUpdateActionsProvider() {
                @Override
                public DBAdapter getDbAdapter() {
                    return getDBAdapter();
                }

                @Override
                public void showUpdatePhoneNotification(SetPhoneActionsHandler handler) {
                    mPopupsController.showEnterPhonePopup(handler);
                }
            });

    /**
     * Re-runs the weekly insights check each time a new measurement is stored.
     */
    private final DarioNotificationObserver addMeasurementEventObserver = new DarioNotificationObserver(
            TabDarioActivity.this, DarioNotificationDbNewMeasurement.class) {

        @Override
        public void onNotify(DarioNotification notification) {
            checkAreShouldShowInsightPopup();
        }
    };
    /**
     * Finishes this activity on a reminder logout notification; it is registered only outside
     * emergency mode.
     */
    private DarioNotificationObserver mReminderLogoutObserver = new DarioNotificationObserver(TabDarioActivity.this,
            DarioNotificationReminderLogout.class) {

        @Override
        public void onNotify(DarioNotification notification) {
            TabDarioActivity.this.finish();
        }
    };
    private IGetAndSetProfileImageUseCase mAddAndGetProfileImage;
    /**
     * Set once a sync succeeds with at least one event, and never reset in this class.
     * checkAreShouldShowInsightPopup returns before showing anything while it is false. It is
     * volatile so that the write is visible to whichever thread runs the check.
     */
    private volatile boolean mFirstSyncSucceed;

    /**
     * Only successful syncs that delivered events count. They mark the first sync as succeeded
     * and, outside emergency mode, re-run the insights check and refresh reminders through the
     * application instance.
     */
    private DarioNotificationObserver updateRemindersAfterSyncObserver = new DarioNotificationObserver(
            TabDarioActivity.this, DarioNotificationSyncFinished.class) {
        @Override
        public void onNotify(DarioNotification notification) {
            DarioNotificationSyncFinished not = (DarioNotificationSyncFinished) notification;
            if (not.syncStats.getIsSuccessful() && not.syncStats.getEventsAmount() > 0) {
                mFirstSyncSucceed = true;
                if (!isEmergencyMode()) {
                    checkAreShouldShowInsightPopup();
                    Dario activity = Dario.getInstance();
                    ReminderUtils.updateRemindersAfterSync(activity);
                }
            }
        }

    };
    /**
     * Created in initNewEventObserver; it stays registered until onDestroy removes all observers
     * owned by this activity.
     */
    private DarioNotificationObserver mEventUpdateObserver;
    /**
     * These four observers are created lazily by initSynchronization and set back to null by
     * finalizeSynchronization, so each resume registers a fresh set after the previous pause
     * removed it.
     */
    private DarioNotificationObserver syncAlertObserver;
    private DarioNotificationObserver askUpdateLocalizationObserver;
    private DarioNotificationObserver mAskChangeLocalizationObserver;
    private DarioNotificationObserver loginFailedObserver;
    /**
     * These three sub-items are single shared instances, so updateMenuItem can find the same
     * object with contains and remove it from the sub-item lists.
     */
    private PanelMenuItem.PanelMenuSubItem insightsMenuSubItem = new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleInsights", InsightsFragment.TAG);
    private PanelMenuItem.PanelMenuSubItem a1cMenuSubItem = new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleA1C", A1CFragment.TAG);
    private PanelMenuItem.PanelMenuSubItem techModeSubItem = new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleTechMode", TechModeFragment.TAG);
    /**
     * Holds the profile photo subscription, which onDestroy unsubscribes.
     */
    private SubscriptionList subscriptions = new SubscriptionList();
    /**
     * One-off timer for the insights check; initializeInsightTimer creates it and stopInsightTimer
     * cancels it and sets it to null.
     */
    private Timer mInsightTimer;
    private NotificationsController mNotificationsController;


    /**
     * Rebuilds the region-dependent parts of the menu when tool state changes. It swaps the shop
     * entry for the one that matches the current region and shows or hides the A1C and insights
     * entries. The adapter is refreshed only if one of these changed something, since needNotify
     * accumulates the results with the or-assignment.
     */
    private final ToolStateUpdater regionToolsUpdater = new ToolStateUpdater() {
        @Override
        public void updateState(DarioResources resources, String action, String reason) {
            boolean needNotify = false;
            // Relies on PanelMenuItem equality to locate the current shop entry. The entry is
            // replaced only when its tag differs, which is the case when the region switches
            // between the USA group tagged "5" and the plain products entry used elsewhere.
            PanelMenuItem newshopitem = propagateLocalizedShopMenu();
            int index = menuItems.indexOf(newshopitem);
            if (index != -1) {
                PanelMenuItem mn = menuItems.get(index);
                if (!mn.tag.equalsIgnoreCase(newshopitem.tag)) {
                    menuItems.remove(mn);
                    menuItems.add(index, newshopitem);
                    needNotify = true;
                }
            }
            // The sub-item list is null only before initializeLeftMenu has run; an update arriving
            // then changes nothing in analytics.
            if (analyticsMenuSubItems != null) {
                boolean isA1cEnabled = ToolStateUtils.isA1cEnabled(mRes);
                boolean isInsightsEnabled = ToolStateUtils.isInsightsEnabled(mRes);

                needNotify |= updateMenuItem(isA1cEnabled, analyticsMenuSubItems, a1cMenuSubItem);
                needNotify |= updateMenuItem(isInsightsEnabled, analyticsMenuSubItems, insightsMenuSubItem);
            }
            if (needNotify) {
                if (mMenuAdapter != null) {
                    mMenuAdapter.notifyDataSetChanged();
                }
            }
        }


    };

    /**
     * Requests log-reading permission when tech mode turns on, then shows or hides the tech mode
     * help entry. The help list is null only before initializeLeftMenu has run.
     */
    private final DarioNotificationObserver<DarioTechModeUpdateNotification> techModeUpdateObserver =
            new DarioNotificationObserver<DarioTechModeUpdateNotification>(this, DarioTechModeUpdateNotification.class) {
                @Override
                public void onNotify(DarioTechModeUpdateNotification notification) {
                    if (notification.isTechModeEnabled()) {
                        requestPermissionsIfNecessary(Manifest.permission.READ_LOGS);
                    }

                    if (helpMenuSubItems == null) {
                        return;
                    }

                    boolean needNotify = updateMenuItem(notification.isTechModeEnabled(),  helpMenuSubItems, techModeSubItem);
                    if (needNotify && mMenuAdapter != null){
                        mMenuAdapter.notifyDataSetChanged();
                    }
                }
            };

    /**
     * Returns whether the list changed. Showing appends the item only when it is absent, so a
     * repeated show returns false; hiding returns whether an item was removed. Example: showing
     * A1C twice gives true, then false; hiding it then gives true.
     */
    private boolean updateMenuItem(boolean isShowRequested, List<PanelMenuItem.PanelMenuSubItem> subItems, PanelMenuItem.PanelMenuSubItem item){
        if (isShowRequested) {
            return !subItems.contains(item) && subItems.add(item);
        } else {
            return subItems.remove(item);
        }
    }

    /**
     * Only disabling has an effect. A true argument returns at once, while false removes the dev
     * entry and refreshes the adapter if the entry was present.
     */
    public void setDevMenuItemEnabled(boolean enabled) {
        if (enabled || menuItems == null || devMenuItem == null) {
            return;
        }
        if (menuItems.remove(devMenuItem) && mMenuAdapter != null) {
            mMenuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Attached after onCreate has built the menu adapter; the null check still covers counts
        // that arrive when no adapter exists.
        inboxUnreadMessageCountController.addUnreadInboxCountObserver(new InboxCountChangeObserver() {
            @Override
            public void onUnreadMessageCountChange(int unreadInboxCountBeforeChange, int unreadInboxCountAfterChange, int inboxMeesageCount) {
                if (mMenuAdapter != null) {
                    mMenuAdapter.updateInboxCounter(inboxMeesageCount);
                }
            }

        });
    }


    /**
     * The order of steps matters. Synchronization setup and the window feature request come before
     * super.onCreate, and requestFeature must precede any content view. The menu items are built
     * before setContentView, which hands them to the adapter. The header, glass view, switch
     * controller and fragments are created only after the layout exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Dario.getInstance().registerMainActivity(this);
        InappManagerFactory.init(Dario.getInstance().getAppComponent().getUserStateManager());
        askForUpdate = true;

        // Initializes the synchronizer's attributes before initSynchronization registers the sync
        // observers and before the scenario-change broadcast carries that synchronizer.
        Dario.getInstance().getEventLogSynchronizer().initSynchronizationManagerAttributes();
        initSynchronization();
        Dario.getNotificationManager().broadcast(new DarioNotificationSyncChangeScenario(Dario.getInstance().getEventLogSynchronizer()));

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        SettingTechMode settingTechMode = Dario.getGlobalSettings().getTechModeSetting();
        // The tech mode setting is loaded before initializeLeftMenu reads it to decide whether the
        // help menu gets the tech mode entry.
        settingTechMode.init();
        if (settingTechMode.isEnabled()) {
            requestPermissionsIfNecessary(Manifest.permission.READ_LOGS);
        }

        initializeLeftMenu();
        initNewEventObserver();

        // Handles the launch intent's extras through the same path as later intents. This runs
        // before setContentView, so the menu adapter and this instance's fragments do not exist
        // yet, and a missing user email can already finish the activity here.
        onNewIntent(getIntent());
        setContentView(R.layout.tab_dario_activity_layout3version);

        // The header is a fragment declared in the layout, found through the fragment manager
        // field mFm.
        mHeader = (HeaderFragment) mFm.findFragmentById(R.id.actionbar);

        mTabContainer = findViewById(R.id.tab_container);
        mGlass = findViewById(R.id.glass);
        // The glass overlay closes the menu on any touch-down, and also on a leftward fling.
        initTouchListenerForCloseMenu(mGlass, true);
        initializeScreenSwitchController();

        initializeMenuFragments();
        DarioUtils.printHashKey(this);

        // Loads the stored insights reminder state before the first insights check is scheduled.
        initInsightsReminder();
        initializeInsightTimer();

        initRefreshRemindersAfterSync();
        useBackPress = true;

        // In emergency mode the sliding menu is disabled for this activity's whole life; onCreate
        // does not re-enable it.
        if (isEmergencyMode()) {
            disableSliding();
        }

        // Fitness app sync starts only when FitnessAppSyncHelper finds it necessary.
        initFitnessAppSync();
        // Starts a background check that may prompt the user to complete the diabetes profile.
        isDiabetesProfileFilled();
        Dario.getInstance().getPreferences().setEmailConfirmationCodes(null);
        RegistrationRestoreUtils.setInterruptedRegistrationSession(null);

        // Reopens the screen that was current when the state was saved; the switch is delayed
        // inside restoreActiveFragment.
        if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_TAG_KEY)) {
            restoreActiveFragment(savedInstanceState.getString(CURRENT_TAG_KEY));
        }

        // Outside emergency mode, sets up profile photo updates, database migration, membership
        // observation and chat login listening. In emergency mode these fields stay null, which
        // unregisterEventObserversForNonEmergencyMode and onAfterLogout check for.
        if (isEmergencyMode()) {
            // nothing to do:
        } else {
            mAddAndGetProfileImage = IAddAndGetProfileImageGatewayFactory.getNewProfileImageUseCase();
            subscribeToPhotoUpdates();

            mProfileImageController = new PersonalProfileImageController(mAddAndGetProfileImage);

            CouchMigrationUseCase.startMigrationIfNeeded();
            UserMembershipControl userMembershipControl = Dario.getInstance().getAppComponent().getUserStateManager().getUserComponent().getUserMembershipControl();
            mUserMembershipControl = userMembershipControl;
            userMembershipControl.init();
            // Membership changes arrive through onUpdate, which edits menuItems, so the menu has
            // to exist before this registration.
            userMembershipControl.addObserver(this);

            mChatClientManager = Dario.getInstance().getAppComponent().getChatClientManager();
            mChatClientManager.startListeningToUserLoginLogout();
        }
        checkUpCallControl = new CheckUpCallControl();
        // Global observers are registered in every mode; the ones for non-emergency mode use
        // mProfileImageController, so they must follow its creation above.
        registerGlobalEventObservers();

        registerEventObserversForNonEmergencyMode();

        // When Google Play services are unavailable, GooglePlayManager is asked to make them
        // available.
        if (!GooglePlayManager.checkPlayServices(this)) {
            GooglePlayManager.makeGooglePlayServicesAvailable(this);
        }

        DarioContactHelper.checkCreateDarioContact(this);
    }

    /**
     * Wraps the given layout. It inflates the sliding base and configures the menu, stacks the
     * action bar above the given layout in the tab content area, and lays a full-size frame over
     * everything to hold popups. The result is passed to the View overload, so this override does
     * not call itself again.
     */
    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        mBaseSlidingLayout = (SlidingPaneLayout) inflater.inflate(R.layout.base_tab_layout_no_notifications, null);
        configureContentViewElements();

        RelativeLayout container = (RelativeLayout) mBaseSlidingLayout.findViewById(R.id.tab_content_layout);

        View actionBarView = inflater.inflate(R.layout.action_bar, null);
        LayoutParams actionBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        View content = inflater.inflate(layoutResID, null);
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.BELOW, actionBarView.getId());

        container.addView(actionBarView, actionBarParams);
        container.addView(content, containerParams);

        // Added after the sliding layout, so popups drawn in it sit above both the content and the
        // menu.
        FrameLayout popupsContainer = new FrameLayout(this);
        LayoutParams popupsContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        RelativeLayout parent = new RelativeLayout(this);
        parent.addView(mBaseSlidingLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(popupsContainer, popupsContainerParams);

        // Every popup call in this activity goes through this controller; nothing that shows a
        // popup can run before setContentView.
        mPopupsController = new PopupsController(popupsContainer);

        setContentView(parent);
    }

    /**
     * With no stored user email, null or empty, this closes this task's activities and opens the
     * welcome screen.
     */
    private void checkUserCredentials() {
        String s = Dario.getInstance().getUserEmail();
        if (s == null || s.isEmpty()) {
            finishAffinity();
            startActivity(new Intent(this, WelcomeActivity.class));
        }
    }

    /**
     * The action flag decides whether a touch-down alone closes the pane; a leftward fling closes
     * it either way. onDown returns true so the detector keeps receiving the gesture, which it
     * needs to recognise a fling.
     */
    private void initTouchListenerForCloseMenu(View view, final boolean action) {
        if (view == null) {
            return;
        }
        final GestureDetectorCompat mDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (action) {
                    mBaseSlidingLayout.smoothSlideClosed();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
                if (e1 != null && e2 != null) {
                    // The fling must move more than 5 dp to the left, and farther horizontally
                    // than vertically. Example at density 2.0: minMove is 10 px, so a fling from x
                    // 300 to x 280 that drops 8 px closes the pane and clears the pressed rows,
                    // while one that drops 25 px does not.
                    float minMove = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                            .getDisplayMetrics());
                    if (e1.getX() - e2.getX() > minMove) { // swipe from right to left
                        float vy = Math.abs(e1.getX() - e2.getX());
                        float vx = Math.abs(e1.getY() - e2.getY());
                        if (vy > vx) {
                            mBaseSlidingLayout.smoothSlideClosed();
                            leftMenuList.clearAllPressedView();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // The touch listener returns the detector's result, so the view consumes a touch sequence
        // once the detector accepts its touch-down.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mDetector.onTouchEvent(event);
            }
        });

    }

    /**
     * Builds the menu in display order: the measurement entry with the profile picture, then
     * analytics, settings, inbox, shop, help and, when hints are shown, dev settings. Optional
     * entries such as A1C, insights and tech mode reflect the state at build time; observers
     * change them later.
     */
    private void initializeLeftMenu() {
        if (menuItems == null) {
            menuItems = new ArrayList<PanelMenuItem>();
        }

        mMeasurementMenuItems = new PanelMenuItemProfile(R.drawable.menu_icon_my_dario_selector,
                "DarioMenuItemTitleMeasurement", MeasurementFragment.TAG);
        menuItems.add(mMeasurementMenuItems);

        // Capacity 5 covers logbook, statistics, the optional A1C and insights entries, and weight
        // log. When regionToolsUpdater later re-adds A1C or insights, updateMenuItem appends them,
        // so they then follow the weight log entry.
        analyticsMenuSubItems = new ArrayList<PanelMenuItem.PanelMenuSubItem>(5);
        analyticsMenuSubItems.add(new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleLogbook", LogbookFragment.TAG));
        analyticsMenuSubItems.add(new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleStatistics",
                StatisticsFragment.TAG));
        if (ToolStateUtils.isA1cEnabled(mRes)) {
            analyticsMenuSubItems.add(a1cMenuSubItem);
        }
        if (ToolStateUtils.isInsightsEnabled(mRes)) {
            analyticsMenuSubItems.add(insightsMenuSubItem);
        }
        analyticsMenuSubItems.add(new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleWeightLog",
                WeightLogFragment.TAG));

        menuItems
                .add(new PanelMenuItem(R.drawable.menu_icon_analytics_selector, "DarioMenuItemTitleAnalytics", "2", analyticsMenuSubItems));
        // Capacity 9 matches the nine settings entries added below.
        List<PanelMenuItem.PanelMenuSubItem> settingsMenuItem = new ArrayList<PanelMenuItem.PanelMenuSubItem>(9);
        settingsMenuItem.add(new PanelMenuItem.PanelMenuSubItem("DPDiabetesProfileSetMyGoals", SetMyGoalsFragment.TAG));
        settingsMenuItem.add(new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitlePersonalProfile",
                PersonalProfileFragment.TAG));
        settingsMenuItem.add(new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleDiabetesProfile",
                DiabetesProfileFragment.TAG));
        settingsMenuItem.add(new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleRealTimeAlerts",
                RealTimeAlertsFragment.TAG));
        settingsMenuItem.add(new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleReminders",
                RemindersTransitFragment.TAG));
        settingsMenuItem.add(new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleAccountSettings",
                AccountSettingsTransitFragment.TAG));
        settingsMenuItem.add(new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleDataSyncPermissions",
                ClinicsDataSharingTransitFragment.TAG));
        settingsMenuItem
                .add(new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleFoodMenu", FoodMenuTransitFragment.TAG));
        settingsMenuItem.add(new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleActivityProfile",
                ConnectedAppsTransitFragment.TAG));

        menuItems.add(new PanelMenuItem(R.drawable.menu_icon_settings_selector, "DarioMenuItemTitleSettings", "3",
                settingsMenuItem));

        // The inbox group uses the inbox fragment tag as its own tag, while the other groups use
        // short string tags.
        List<PanelMenuItem.PanelMenuSubItem> newsMenuItems = new ArrayList<PanelMenuItem.PanelMenuSubItem>(2);
        newsMenuItems.add(new PanelMenuItem.PanelMenuSubItem("DarioMenuNewsItem", DarioNewsFragment.TAG));
        newsMenuItems.add(new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleInboxMessages", InboxFragment.TAG));
        menuItems.add(new PanelMenuItem(R.drawable.menu_icon_inbox_selector, "DarioMenuItemTitleInbox",
                InboxFragment.TAG, newsMenuItems));

        PanelMenuItem newshopitem = propagateLocalizedShopMenu();
        menuItems.add(newshopitem);

        helpMenuSubItems = new ArrayList<PanelMenuItem.PanelMenuSubItem>();
        helpMenuSubItems.add(new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleHowTo", GuideMeFragment.TAG));
        helpMenuSubItems.add(new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleSystemGuide",
                SystemUserGuideFragment.TAG));

        helpMenuSubItems.add(new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleSupport", SupportFragment.TAG));
        // onSlideMenuItemClick sets the control-solution flag for this tag when it routes it to
        // the measurement screen.
        helpMenuSubItems.add(new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleTestMeasurement",
                MeasurementFragment.MEASUREMENT_FG_CONTROL_SOLUTION_TAG));
        // Not a fragment tag: onSlideMenuItemClick intercepts this string and shows the share
        // popup instead of switching screens.
        helpMenuSubItems.add(new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleShare", "ShareAppPopupDario3"));

        helpMenuSubItems.add(new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleTermsOfUse", TermsOfUseFragment.TAG));
        helpMenuSubItems.add(new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleAbout", AboutFragment.TAG));
        // Read again here, after onCreate has initialised the setting, so the help list matches
        // the current tech mode state.
        boolean isTechModeEnabled = Dario.getGlobalSettings().getTechModeSetting().isEnabled();
        if (isTechModeEnabled) {
            helpMenuSubItems.add(techModeSubItem);
        }

        menuItems.add(new PanelMenuItem(R.drawable.menu_icon_help_selector, "DarioMenuItemTitleHelp", "4",
                helpMenuSubItems));

        // The dev group and its fragments exist only when the environment shows hints;
        // initializeMenuFragments uses the same condition to add the dev fragments.
        if (Dario.ENVIRONMENT.isShowHints()) {
            devMenuSubItem = new ArrayList<PanelMenuItem.PanelMenuSubItem>(2);
            devMenuSubItem.add(new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleDevSettings", DevOptionsFragment.TAG));
            devMenuSubItem.add(new PanelMenuItem.PanelMenuSubItem("DarioMenuItemTitleDevGraph", GraphSignalFragment.TAG));

            devMenuItem = new PanelMenuItemDev(R.drawable.ic_launcher, "Dev/test settings", "5", devMenuSubItem);
            menuItems.add(devMenuItem);
        }
    }

    /**
     * Returns a new shop entry on each call. In the USA region this is a group with products and
     * plans sub-entries; elsewhere it is a single entry that opens the products screen. Both use
     * the same title and icon, and differ in tag, which regionToolsUpdater compares.
     */
    private PanelMenuItem propagateLocalizedShopMenu() {
        PanelMenuItem newshopitem;
        if (ToolDisableController.isUsaRegion()) {
            List<PanelMenuItem.PanelMenuSubItem> shopMenuItems = new ArrayList<PanelMenuItem.PanelMenuSubItem>(2);
            shopMenuItems
                    .add(new PanelMenuItem.PanelMenuSubItem("MainMenuOrderItemProducts", ShopProductsFragment.TAG));
            shopMenuItems.add(new PanelMenuItem.PanelMenuSubItem("MainMenuOrderItemPlans", ShopPlansFragment.TAG));
            newshopitem = new PanelMenuItem(R.drawable.menu_icon_order_selector, "MainMenuOrderItem", "5",
                    shopMenuItems);
        } else {
            newshopitem = new PanelMenuItem(R.drawable.menu_icon_order_selector, "MainMenuOrderItem",
                    ShopProductsFragment.TAG);
        }
        return newshopitem;
    }

    /**
     * Reacts to each event added by sync. A static data change to property "aumd" makes the tech
     * mode setting update itself, and one to property "sfnm" redraws the menu.
     */
    private void initNewEventObserver() {

        mEventUpdateObserver = new DarioNotificationObserver<DarioNotificationSyncNewEventAdded>(this,
                DarioNotificationSyncNewEventAdded.class) {

            @Override
            public void onNotify(DarioNotificationSyncNewEventAdded arg) {

                DarioEventBase event = arg.getEvent();
                if (DarioEventType.STATIC_DATA_CHANGE.toString().equals(event.getType())) {
                    DarioEventStaticDataChange sdc = (DarioEventStaticDataChange) event;
                    if ("aumd".equals(sdc.getPropertyID())) {
                        Dario.getGlobalSettings().getTechModeSetting().update();
                    }
                }
                // This second check tests the event's class rather than its type string, and it
                // runs only when the adapter exists.
                if (mMenuAdapter != null) {
                    if (DarioEventStaticDataChange.class.isInstance(arg.getEvent())) {
                        if (((DarioEventStaticDataChange) arg.getEvent()).getPropertyID().equals("sfnm")) {
                            mMenuAdapter.notifyDataSetChanged();
                        }
                    }
                }

            }

        };
        Dario.getNotificationManager().registerObserver(mEventUpdateObserver);

    }

    /**
     * Thin wrappers over the sliding layout, used by fragments. They fail if called before
     * setContentView has created the layout.
     */
    public void openSlidePane() {
        mBaseSlidingLayout.smoothSlideOpen();
    }

    public SlidingPaneLayout getBaseLayout() {
        return mBaseSlidingLayout;
    }

    public void setLeftSlidingAllowed(boolean allowedAnywayy) {
        mBaseSlidingLayout.setLeftSlideAllowed(allowedAnywayy);
    }

    public void setRightSlidingAllowed(boolean allowedAnywayy) {
        mBaseSlidingLayout.setRightSlideAllowed(allowedAnywayy);
    }

    public void disableSliding() {
        mBaseSlidingLayout.disableSlideFunction();
    }

    public void setOnPanelSlideListener(SlidingPaneLayout.PanelSlideListener listener) {
        mBaseSlidingLayout.setPanelSlideListener(listener);
    }

    /**
     * Registered in every mode and undone in onDestroy by unregisterGlobalEventObservers.
     * Tool-state updates reach regionToolsUpdater only after the controller has registered its own
     * observers here.
     */
    private void registerGlobalEventObservers() {
        DarioNotificationManager nm = Dario.getNotificationManager();
        nm.registerObserver(addMeasurementEventObserver);
        nm.registerObserver(techModeUpdateObserver);
        mToolDisableController.registerObservers();
        mToolDisableController.addToolStateUpdater(regionToolsUpdater);
        mUserPhoneUpdateManager.registerObservers();
    }

    /**
     * Registers the reminder logout observer and the profile image observers; this is skipped in
     * emergency mode, where mProfileImageController was never created.
     */
    private void registerEventObserversForNonEmergencyMode() {
        if (isEmergencyMode()) {
            return;
        }

        Dario.getNotificationManager().registerObserver(mReminderLogoutObserver);
        mProfileImageController.registerImageUpdateObservers();
    }

    /**
     * Skips when in emergency mode or when the controller was never created. The reminder logout
     * observer needs no removal here, because unregisterGlobalEventObservers drops the observers
     * registered with this activity as owner.
     */
    private void unregisterEventObserversForNonEmergencyMode() {
        if (isEmergencyMode() || mProfileImageController == null) {
            return;
        }
        mProfileImageController.unregisterImageUpdateObservers();
    }

    /**
     * Drops the observers owned by this activity from the notification manager, then detaches the
     * phone and tool controllers and removes regionToolsUpdater.
     */
    private void unregisterGlobalEventObservers() {
        Dario.getNotificationManager().removeAllObserversForOwner(this);
        mUserPhoneUpdateManager.unregisterObservers();
        mToolDisableController.unregisterObservers();
        mToolDisableController.removeToolStateUpdater(regionToolsUpdater);
    }

    /**
     * Skips the measurement screen, which is already current after initializeMenuFragments. The
     * switch is delayed by 100 ms so that it runs after the fragment transaction committed in
     * onCreate. The personal profile screen additionally gets an explicit onResume call after the
     * switch.
     */
    private void restoreActiveFragment(final String newFragmentName) {
        if (newFragmentName.equals(MeasurementFragment.TAG)) {
            return;
        }
        new Handler(getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                switchMenuFragment(newFragmentName, false);
                if (newFragmentName.equals(PersonalProfileFragment.TAG)) {
                    mFm.findFragmentByTag(newFragmentName).onResume();
                }
            }

        }, 100);
    }

    private void cleanFacebookSession() {
        // Clears the stored Facebook user token; the logout path calls this only outside emergency
        // mode.
        FacebookController.getInstance().clearUserToken(null);
    }

    private void initRefreshRemindersAfterSync() {
        Dario.getNotificationManager().registerObserver(updateRemindersAfterSyncObserver);
    }

    private void initFitnessAppSync() {
        FitnessAppSyncHelper.startSyncIfNecessary();
    }

    /**
     * Cache held here for other screens through the getter and setter; this class neither fills
     * nor reads it.
     */
    private List<Pair<String, List<DarioTransactionEventEntity>>> mMeasurementEventsCachedArray;
    private PanelMenuItemProfile mMeasurementMenuItems;
    /**
     * Filled by the background profile check with the listed static properties and exposed through
     * getProps and setProps.
     */
    private HashMap<String, DarioEventStaticDataChange> mDiabetesProps;

    public List<Pair<String, List<DarioTransactionEventEntity>>> getMeasurementEventsCachedArray() {
        return mMeasurementEventsCachedArray;
    }

    public void setMeasurementEventsCachedArray(
            List<Pair<String, List<DarioTransactionEventEntity>>> measurementEventsCachedArray) {
        this.mMeasurementEventsCachedArray = measurementEventsCachedArray;
    }

    public HashMap<String, DarioEventStaticDataChange> getProps() {
        return mDiabetesProps;
    }

    public void setProps(HashMap<String, DarioEventStaticDataChange> props) {
        this.mDiabetesProps = props;
    }

    /**
     * Decides on a pool thread whether to prompt for the diabetes profile; the prompt is shown on
     * the main thread when the check returns false. It is due only when property "idpr" holds a
     * time, in seconds, that has passed and at least one listed property is unset. A missing,
     * unparsable or zero time means no prompt.
     */
    private void isDiabetesProfileFilled() {
        if (isEmergencyMode()) {
            return;
        }
        new AsyncTask<Object, Object, Boolean>() {
            protected Boolean doInBackground(Object... params) {
                try{
                    // Failures of the insulin data check are swallowed so the profile check below
                    // still runs.
                    DiabetesUtils.checkInsulinManagementData(getDBAdapter());
                }catch (Exception ignore){

                }

                boolean inPeriod = false;
                try {
                    DarioEventStaticDataChange sdclast = null;
                    String[] proList = new String[]{
                            "agtr",
                            "aftr",
                            "aprr",
                            "apor",
                            "abtr",
                            "ahcp",
                            "ftdd",

                            "sblm",
                            "sbsm",
                            "flga",
                            "fuga",
                            "fcrf",
                            "fcr1",
                            "fcr2",
                            "fcr3",
                            "fcr4",

                            "fcir",
                            "fci1",
                            "fci2",
                            "fci3",
                            "fci4",
                            "scun",
                            "sunt",
                            "sglu",

                            "idpr",
                    };

                    mDiabetesProps = getDBAdapter().getStaticData(proList);
                    sdclast = mDiabetesProps.get("idpr");

                    // the profile counts as filled unless the prompt time has passed and a property is still unset
                    boolean allSet = true;
                    // Example: "idpr" holds 1000 and the clock reads 1500 seconds, so the time has
                    // passed; if any listed property such as "fcrf" is unset, allSet becomes false
                    // and the prompt appears. With a stored value of 2000 nothing is checked and
                    // no prompt appears.
                    if (null != sdclast && null != sdclast.getValue()) {
                        long dval = 0;
                        try {
                            dval = Long.parseLong(sdclast.getValue().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The current time is converted to seconds before the comparison with the
                        // stored value.
                        long tNow = new Date().getTime() / 1000;
                        if (dval != 0) {
                            if (tNow >= dval)
                            {
                                for (DarioEventStaticDataChange item : mDiabetesProps.values()) {
                                    if (DarioUtils.isPropertyNotSet(item)) {
                                        allSet = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // If an exception is thrown before this assignment, inPeriod stays false and
                    // the prompt is shown.
                    inPeriod = allSet;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return inPeriod;
            }

            ;

            // Any button dismisses the prompt after storing a change to "idpr" with a null value.
            // A null stored value makes later checks skip the prompt.
            protected void onPostExecute(Boolean result) {
                if(result) return;

                IAlertDialogResultListener onPressCallback = new IAlertDialogResultListener() {
                    @Override
                    public void onResult(AlertDialogFragment dialog, int which) {
                        DarioEventStaticDataChange sdc;
                        sdc = DarioEventFactory.getNewStaticDataChangeEvent("idpr", null, null, null);
                        if (null != sdc && getDBAdapter() != null) {
                            getDBAdapter().setStaticData(new DarioEventStaticDataChange[]{sdc});
                        }
                        dialog.dismiss();
                    }
                };

                showAlert(
                        1,
                        mRes.getString("FillSettingsNotificationTitleText"),
                        mRes.getString("FillDiabetesSettingsNotificationTitleText"), onPressCallback
                );

            }

            ;

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    public static String getCurrentFragmentTag() {
        return mCurrentFragmentTag;
    }

    public static String getPreviousFragmentTag() {
        return mPreviousFragmentTag;
    }


    /**
     * Handles back press in priority order. First the action sheet and dialogs close, and closing
     * a dialog ends the handling. Then emergency mode is exited, or statistics alternative mode
     * returns to the previous screen, or, when useBackPress allows, the current fragment decides.
     * The platform back behaviour runs only through performDefaultBackpressAction.
     */
    @Override
    public void onBackPressed() {
        hideActionSheet();
        if (mPopupsController.hideDialogsOnBackPressed()) {
            return;
        }
        mBaseSlidingLayout.isRightPaneOpen();
        if (EmergencyModeHelper.isInEmergencyMode()) {
            EmergencyModeHelper.exitEmergencyMode();
        } else if (statistics_alternative_mode
                && StatisticsFragment.class.getName().equals(mCurrentFragmentTag)) {
            switchMenuFragment(mPreviousFragmentTag, false);
        } else if (useBackPress) {
            Fragment mFragmentToShow = mFm.findFragmentByTag(mCurrentFragmentTag);
            if (mFragmentToShow == null) {
                return;
            }
            // A fragment whose arguments name a target under KEY_BACK_PRESS_FRAGMENT_NAVIGATE is
            // left for that target; otherwise it runs its own back action. Both casts assume the
            // current fragment is a BaseTabFragment.
            Bundle args = mFragmentToShow.getArguments();
            if (args != null) {
                String fragmentTag = args.getString(KEY_BACK_PRESS_FRAGMENT_NAVIGATE);
                if (fragmentTag != null) {
                    switchMenuFragment( fragmentTag, false);
                } else {
                    ((BaseTabFragment) mFragmentToShow).performBackPressAction();
                }
            } else {
                ((BaseTabFragment) mFragmentToShow).performBackPressAction();
            }
        }
    }

    public void swapToMainScreen() {
        switchMenuFragment(MeasurementFragment.TAG, false, null);
    }

    /**
     * Lets fragments fall back to the platform back behaviour, which onBackPressed in this class
     * never calls itself.
     */
    public final void performDefaultBackpressAction() {
        super.onBackPressed();
    }

    /**
     * Asks for confirmation. Button 0 cancels sync, stops the migration and, outside emergency
     * mode, clears the Facebook token, then logs out with the stored email, or null when
     * preferences are missing. Exceptions are printed and swallowed so they do not escape the
     * dialog callback.
     */
    public void handleLogout() {
        showAlert(
                160,
                mRes.getString("SettingsAccountSettingsLogOutButtonLabel") + "?", null,
                new IAlertDialogResultListener() {
                    @Override
                    public void onResult(AlertDialogFragment dialog, int which) {
                        try {
                            if (which == 0) {
                                Dario.getInstance().getEventLogSynchronizer().cancelSync();
                                cleanAllUserRelatedData();
                                String email = Dario.getInstance().getPreferences() == null ? null : Dario
                                        .getInstance().getPreferences().getEmail();
                                executeLogout(email);
                            }
                            if (dialog!= null) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void cleanAllUserRelatedData() {
        CouchMigrationUseCase.stopMigrationIfNeeded();
        if (!isEmergencyMode()){
            cleanFacebookSession();
        }
    }

    public void restoreDefaultTabBackgroundState() {
        // Stops any animation running on the tab container background.
        mTabContainer.clearAnimation();
    }

    /**
     * Logs out using the email taken from the latest intent's extras, passing true as the
     * inherited executeLogout's second argument.
     */
    public void logoutAfterOtherUserReminderOccured() {
        executeLogout(mContainsEmail, true);
    }

    /**
     * Email carried by the latest intent's extras. onResume logs out when it is non-empty and
     * differs from the signed-in user's email.
     */
    private String mContainsEmail;

    /**
     * Re-registers the observers that onPause removed, starts the service manager unless the
     * resources disable it, and schedules a one-off insights check. It then handles a logout
     * requested for another email and runs any pending URI action.
     */
    @Override
    protected void onResume() {
        DarioUtils.hideKeyboard(TabDarioActivity.this);
        initSynchronization();
        super.onResume();
        startDSMIfEnabled();
        initializeInsightTimer();
        if (mContainsEmail != null && !mContainsEmail.equals("")
                && !mContainsEmail.equals(Dario.getInstance().getUserEmail())) {
            executeLogout(mContainsEmail);
        }
        Dario.getUriManager().performPendingUriActionIfAvailable();
        DarioUtils.logE("on resume loading profile pic");
    }

    /**
     * Reads the extras of every new intent, and of the launch intent through onCreate. An intent
     * without the emergency extra also runs the credential check, which can finish this activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            if (bundle.getBoolean(KEY_REQUEST_AFTER_LOGIN_PERMISSIONS, false)) {
                requestPermissionsIfNecessary(getAfterLoginPermissions());
            }
            // get the reminder tapped or not
            bReminderTapped = bundle.getBoolean("isReminderTapped", false);
            // Overwritten on every intent that has extras; it becomes null when the email extra is
            // absent.
            mContainsEmail = bundle.getString("email");

            if (bReminderTapped) {
                // The fragment manager field may still be unset when onCreate makes this call, so
                // it is fetched here; this also turns on fragment manager debug logging.
                if (null == mFm) {
                    mFm = getSupportFragmentManager();
                    FragmentManager.enableDebugLogging(true);
                }
                switchMenuFragment(MeasurementFragment.TAG, false);
            }

            // The tutorial takes precedence over the GuideMe extra: when both are set, only the
            // tutorial path runs, after switching to the measurement screen.
            if (bundle.getBoolean("show_tutorial")) {
                switchMenuFragment(MeasurementFragment.TAG, false);
                Intent tutorialIntent = new Intent(TabDarioActivity.this, TutorialActivity.class);
                startActivity(tutorialIntent);
            } else if (bundle.getBoolean(GuideMeFragment.TAG)) {
                switchMenuFragment(GuideMeFragment.TAG, false);
            }

        }

        // Emergency launches request microphone access and enter emergency mode; all other intents
        // check that a user email is stored.
        boolean isEmergencyMode = intent.getBooleanExtra("is_emergency_mode", false);
        if (isEmergencyMode) {
                requestPermissionsIfNecessary(Manifest.permission.RECORD_AUDIO);
                EmergencyModeHelper.enterEmergencyModeWithScheduler(this);
        } else {
            checkUserCredentials();
        }

        DarioUtils.log("" + bReminderTapped);

    }

    @NonNull
    private String[] getAfterLoginPermissions() {
        return new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
    }

    /**
     * Removes the per-resume observers and persists the synchronizer state, stops the insights
     * timer and the service manager, and updates the stored app version code through
     * WhatsNewHelper.
     */
    @Override
    protected void onPause() {
        finalizeSynchronization();
        stopInsightTimer();
        stopDSMIfRunning();
        WhatsNewHelper.updateAppVersionCode();
        super.onPause();

    }

    private UserMembershipControl mUserMembershipControl;
    private IChatLoginManager mChatClientManager;

    private void unsubscribeFromPhotoUpdates() {
        DarioUtils.logE("unsubscribeFromPhotoUpdates");
        // Unsubscribing a list that is already unsubscribed is skipped.
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            DarioUtils.logE("on pause unregistering loading profile pic");
            subscriptions.unsubscribe();
        }
    }

    /**
     * Profile image bitmaps are delivered on the main thread and replace the picture of the
     * measurement menu entry. Errors are only logged; after an error the stream ends, as Rx
     * streams do, and no further images arrive.
     */
    private void subscribeToPhotoUpdates() {
        Subscription profileImgLoadingSubscription = mAddAndGetProfileImage.registerForUserProfileImageBitmapUpdate(
                getApplicationContext())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        setProfileMenuItemImageBitmap(bitmap);
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DarioUtils.logException("problem while trying to retrive image", throwable);
                    }
                });

        subscriptions.add(profileImgLoadingSubscription);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Static flag that other code can read to see whether this activity is between onStart and
        // onStop.
        is_active = true;
        // While this activity is visible, the volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onStop() {
        super.onStop();
        is_active = false;
    }


    /**
     * Observers are removed first, before the shared state they react to is torn down. Then come
     * emergency mode, fitness sync, the Couch database if not yet destroyed, FileUtils state, the
     * global settings (reset to defaults), inbox counts, the photo subscription and check-up call
     * control.
     */
    @Override
    protected void onDestroy() {
        Dario.getInstance().unregisterMainActivity();
        unregisterGlobalEventObservers();
        unregisterEventObserversForNonEmergencyMode();
        EmergencyModeHelper.exitEmergencyMode();
        FitnessAppSyncHelper.stopRunKeeperSync();
        if(!CDBDatabase.isDestroyed()) {
            CDBDatabase.getInstance().destroy();
        }
        FileUtils.clear();
        Dario.getGlobalSettings().resetToDefaults();
        inboxUnreadMessageCountController.clear();
        unsubscribeFromPhotoUpdates();

        checkUpCallControl.clear();

        WhatsNewHelper.updateAppVersionCode();
        super.onDestroy();
    }

    @Override
    protected void onAfterLogout() {
        // The controller is null when the activity started in emergency mode.
        if (mProfileImageController != null) {
            mProfileImageController.clear();
        }
    }


    /**
     * Rebuilds the share popups for the new configuration and re-applies the orientation rule for
     * the current screen. In portrait it also restores the header and both slide directions that
     * landscape graph screens turn off.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPopupsController.initShareGMEventPopupView();
        mPopupsController.initShareLoglistPopupView(this);
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        updateOrientation(mCurrentFragmentTag, isPortrait);

        if (isPortrait) {
            mHeader.show();
            setLeftSlidingAllowed(true);
            setRightSlidingAllowed(true);
        }
    }

    /**
     * Logbook, signal graph, A1C and weight log screens may rotate freely, and in landscape they
     * hide the header and block sliding; every other screen is locked to sensor portrait. Example:
     * switching to the logbook while the device is in landscape hides the header at once.
     */
    private void updateOrientation(String fragmentTag, boolean isPortrait) {
        if (LogbookFragment.TAG.equals(fragmentTag)
                || GraphSignalFragment.TAG.equals(fragmentTag)
                || A1CFragment.TAG.equals(fragmentTag)
                || WeightLogFragment.TAG.equals(fragmentTag)
                ){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            if (!isPortrait) {
                mHeader.hide();
                setLeftSlidingAllowed(false);
                setRightSlidingAllowed(false);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Leaves the current screen for tag after confirmation in askToMoveFromQdeTab. Unlike
     * switchMenuFragment, it shows the new fragment and commits, then detaches the old one in a
     * separate transaction posted to run after the current message. It does not touch the previous
     * tag.
     */
    public void onTabChangeFromQDE(final String tag) {
        if (tag == null || mCurrentFragmentTag == null || mFm == null) {
            return;
        }
        DarioUtils.logI("");
        mActiveTabTag = tag;
        // Aligns the menu's open group and selection with the new tag before the fragments change.
        restoreMenuOnClose();
        final Fragment oldFg = mFm.findFragmentByTag(mCurrentFragmentTag);
        final Fragment newFg = mFm.findFragmentByTag(tag);
        if (oldFg == null || oldFg.isDetached() || newFg == null) {
            return;
        }

        // The target screen starts in portrait, whatever rotation rule updateOrientation would
        // give it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        final FragmentTransaction transaction = mFm.beginTransaction();
        if (newFg.isDetached()) {
            transaction.attach(newFg);
        }
        transaction.show(newFg);

        mScreenSwitchController.switchMenuFragment(mActiveTabTag);

        transaction.commitAllowingStateLoss();
        Dario.getNotificationManager().broadcast(new DarioNotificationScreenChange(mCurrentFragmentTag, mActiveTabTag));

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final FragmentTransaction transaction = mFm.beginTransaction();
                transaction.detach(oldFg);
                transaction.commitAllowingStateLoss();
            }
        });

        mCurrentFragmentTag = mActiveTabTag;
    }

    public void switchMenuFragment(String tag, boolean withAnim) {
        switchMenuFragment(tag, withAnim, null);
    }

    /**
     * The overloads default to no animation where not given, null arguments and savedState false.
     */
    public void switchMenuFragment(String fragmentTag, boolean withAnim, Bundle args) {
        switchMenuFragment(fragmentTag, withAnim, args, false);
    }

    /**
     * Central screen switch. It always updates the menu selection, then returns early when the
     * tag, the current tag or the fragment manager is null. Switching to the current screen only
     * forwards args and closes the pane, except on the data-entry screen. Otherwise the old
     * fragment is hidden or detached, the new one is attached and shown with refreshed arguments,
     * and the change is committed and broadcast.
     */
    public void switchMenuFragment(String tag, boolean withAnim, Bundle args, boolean savedState) {
        if (mBaseSlidingLayout != null) {
            mBaseSlidingLayout.setSlideAllowed(true);
            // While the pane is open, menu taps stay blocked until the pane-close listener
            // re-enables them.
            mIsMenuClickAllowed = !mBaseSlidingLayout.isOpen();
        }
        mActiveTabTag = tag;
        if (mMenuAdapter != null) {
            mMenuAdapter.setSelectedItem(mActiveTabTag, leftMenuList);
        }
        if (tag == null || mCurrentFragmentTag == null || mFm == null) {
            return;
        }

        // Posted before the fragment lookups, so subscribers hear of every switch attempt that
        // passes the null checks, including those that later return because a fragment is missing.
        DarioEventBus.getInstance()
                .post(new OnNavigatingToScreenEvent(mActiveTabTag));

        // Both lookups are cast to BaseTabFragment, so every fragment registered under a
        // switchable tag has to extend it.
        BaseTabFragment oldFg = (BaseTabFragment) mFm.findFragmentByTag(mCurrentFragmentTag);
        BaseTabFragment newFg = (BaseTabFragment) mFm.findFragmentByTag(mActiveTabTag);

        if (mCurrentFragmentTag.equals(mActiveTabTag)) {
            // With savedState true, the current fragment's updateStateOnArgumentsChange receives
            // args, which may be null.
            if (savedState) {
                oldFg.updateStateOnArgumentsChange(args);
            }
            if (args != null) {
                newFg.updateArgumentsFromMenu(args);
            }

            if (mBaseSlidingLayout != null && !DataEntryTransitFragment.TAG.equals(mActiveTabTag)) {
                mBaseSlidingLayout.smoothSlideClosed();
            }
            return;
        }

        if (oldFg == null || oldFg.isDetached() || newFg == null) {
            return;
        }

        // The orientation rule is applied before the transaction, using the device's current
        // orientation to decide whether to hide the header.
        updateOrientation(mActiveTabTag, DisplayUtils.isOrientationPortrait());

        if (StatisticsFragment.TAG.equals(mActiveTabTag) ){
            statistics_alternative_mode = false;
        }

        final FragmentTransaction transaction = mFm.beginTransaction();
        if (withAnim) {
            transaction.setCustomAnimations(R.anim.app_tour_fade_in, R.anim.app_tour_fade_out);
        }

        // Hiding keeps the old fragment's view hierarchy alive; detaching destroys that view but
        // keeps the fragment instance in the manager, so it can be attached again by tag.
        if (oldFg.isHideable()) {
            transaction.hide(oldFg);
        } else {
            transaction.detach(oldFg);
        }
        // The new fragment's existing argument bundle is reused, because a fragment that is
        // already added cannot take a new one through setArguments. Clearing it first means keys
        // from an earlier visit do not carry over. Fragments created without a bundle get args
        // only through updateArgumentsFromMenu.
        Bundle oldArgs = newFg.getArguments();
        if (oldArgs != null) {
            oldArgs.clear();
            if (args != null) {
                oldArgs.putAll(args);
            }
        }

        if (newFg.isDetached()) {
            transaction.attach(newFg);
        }
        if (newFg.isHidden()) {
            transaction.show(newFg);
        }

        if (args != null) {
            newFg.updateArgumentsFromMenu(args);
        }
        if (mScreenSwitchController != null) {
            mScreenSwitchController.switchMenuFragment(mActiveTabTag);
        }
        // Allows the switch even after the state has been saved, at the cost that the change may
        // be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
        Dario.getNotificationManager().broadcast(new DarioNotificationScreenChange(mCurrentFragmentTag, mActiveTabTag));
        // Example: switching from measurement to data entry and then to logbook leaves measurement
        // as the previous tag, because leaving data entry does not record it.
        if (!DataEntryTransitFragment.TAG.equals(mCurrentFragmentTag)) {
            mPreviousFragmentTag = mCurrentFragmentTag;
        }
        mCurrentFragmentTag = mActiveTabTag;
    }

    public void swapToPreviousFragment(boolean withAnim) {
        switchMenuFragment(mPreviousFragmentTag, withAnim);
    }

    /**
     * Button 0 notifies the listener first and then performs the switch through
     * onTabChangeFromQDE; any other button only reports cancellation. The listener may be null.
     */
    public void askToMoveFromQdeTab(final String tag, final DialogResultListener onResultListener) {

        IAlertDialogResultListener resultListener = new IAlertDialogResultListener() {
            @Override
            public void onResult(AlertDialogFragment dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    if (onResultListener != null) {
                        onResultListener.onResultOk();
                    }
                    onTabChangeFromQDE(tag);
                } else {
                    if (onResultListener != null) {
                        onResultListener.onResultCancel();
                    }
                }
            }
        };
        showAlert(
                200,
                null, null, resultListener);
    }

    public interface DialogResultListener {
        void onResultOk();

        void onResultCancel();
    }

    /**
     * Makes the menu reflect mActiveTabTag. getMainTag gives the group that contains the tag. An
     * open group other than that one is collapsed, and that group is expanded and marked open. The
     * active entry is selected last in every case.
     */
    public void restoreMenuOnClose() {
        String mTab = mMenuAdapter.getMainTag(mActiveTabTag);
        if (mOpenMenuItem != null && mOpenItemIndex != -1) {

            PanelMenuItem mn1 = mMenuAdapter.getItem(mOpenItemIndex);
            if (mn1 != null && mn1.tag != null && !mn1.tag.equals(mTab)) {
                Object tag = mOpenMenuItem.getTag();
                if (tag instanceof PanelMenuAdapter.ViewHolder) {
                    PanelMenuAdapter.ViewHolder holder = (PanelMenuAdapter.ViewHolder) tag;
                    holder.subList.collapse();
                    holder.arrow.setImageResource(R.drawable.arrow_menu_closed);
                    mn1.setIsOpen(false);

                    mOpenItemIndex = -1;
                    mOpenMenuItem = null;
                }
            }
        }

        // When getMainTag returns null or the tag itself, no group is expanded and only the
        // selection changes.
        if (mTab == null || mTab.equals(mActiveTabTag)) {
            // nothing to do
        } else {
            mOpenItemIndex = mMenuAdapter.getIndex(mTab);
            mOpenMenuItem = mMenuAdapter.getView(mTab);
            // The group may be missing from the adapter or have no row view at that moment; the
            // expansion is then skipped.
            if (mOpenItemIndex == -1 || mOpenMenuItem == null) {
                // nothing to do
            } else {
                PanelMenuItem mn1 = mMenuAdapter.getItem(mOpenItemIndex);
                if (mn1 != null && !mn1.isOpen()) {
                    Object tag = mOpenMenuItem.getTag();
                    if (tag instanceof PanelMenuAdapter.ViewHolder) {
                        PanelMenuAdapter.ViewHolder holder = (PanelMenuAdapter.ViewHolder) tag;

                        holder.subList.expand();
                        holder.arrow.setImageResource(R.drawable.arrow_menu_open);
                        PanelMenuItem mn2 = mMenuAdapter.getItem(mOpenItemIndex);
                        if (mn2 != null) {
                            String tag1 = mn2.tag;
                            PanelMenuItem mn3 = mMenuAdapter.getItem(mOpenItemIndex);
                            if (mn3 != null) {
                                mn3.setIsOpen(true);
                                leftMenuList.clearAllPressedView();
                            }
                            mMenuAdapter.setSelectedItem(tag1, leftMenuList);

                        }
                    }
                }
            }
        }
        mMenuAdapter.setSelectedItem(mActiveTabTag, leftMenuList);
    }

    /**
     * Share text comes from localized resources; the current fragment builds and sends the share
     * itself, and the cast assumes it is a BaseTabFragment.
     */
    public void handleShareButtonClick() {
        Fragment mFragmentToShow = mFm.findFragmentByTag(mCurrentFragmentTag);
        if (mFragmentToShow == null) {
            return;
        }
        String name = mRes.getString("HeaderShareScreenMessageLink");
        String message = mRes.getString("HeaderShareScreenMessageText");
        ((BaseTabFragment) mFragmentToShow).performShare(name, message);
    }

    /**
     * Inserts the plan entry at position 1, directly after the first entry, when membership offers
     * that screen, and removes it when it does not. membershipMenuItem guards both directions, so
     * repeated identical updates change nothing.
     */
    @Override
    public void onUpdate(MembershipModel membershipModel) {
        if (membershipModel.getFeatures().isMembershipScreenAvailable()) {
            if (membershipMenuItem != null){
                return;
            }
            membershipMenuItem = new PanelMenuItem(R.drawable.menu_icon_plan_selector,
                    "DarioMenuItemTitleMyPlan",
                    MembershipFragment.TAG);

            int sectionBiginning = 1;

            menuItems.add(sectionBiginning, membershipMenuItem);
            mMenuAdapter.notifyDataSetChanged();
        } else {
            if (membershipMenuItem == null){
                return;
            }
            menuItems.remove(membershipMenuItem);
            mMenuAdapter.notifyDataSetChanged();
            membershipMenuItem = null;
        }
    }

    @Override
    public InfoAlertPopup showAlertPopup(String message, String button, Runnable positiveAction, Runnable negativeAction) {
        return mPopupsController.showAlertPopup(message, button, positiveAction, negativeAction);
    }

    private void initializeScreenSwitchController() {
        mScreenSwitchController = new ScreenSwitchController(mFm);
    }

    /**
     * Adds every switchable fragment to the tab container in one transaction and detaches all but
     * the measurement fragment, so later switches only attach, detach, show or hide by tag. Only
     * fragments given a bundle here can receive menu arguments through the argument refill in
     * switchMenuFragment.
     */
    private void initializeMenuFragments() {
        final Fragment measurementFragment = new MeasurementFragment();
        measurementFragment.setArguments(new Bundle());

        final LogbookFragment logbookFragment = new LogbookFragment();
        logbookFragment.setArguments(new Bundle());

        final Fragment personalProfileFragment = new PersonalProfileFragment();
        personalProfileFragment.setArguments(new Bundle());

        Fragment chatTransitFragment = new ChatTransitFragment();
        chatTransitFragment.setArguments(new Bundle());

        final Fragment accountSettingsTransitFragment = new AccountSettingsTransitFragment();
        accountSettingsTransitFragment.setArguments(new Bundle());

        final Fragment clinicsDataSharingTransitFragment = new ClinicsDataSharingTransitFragment();
        clinicsDataSharingTransitFragment.setArguments(new Bundle());

        Fragment diabetesProfileFragment = new DiabetesProfileFragment();
        diabetesProfileFragment.setArguments(new Bundle());

        Fragment realTimeAlertsFragment = new RealTimeAlertsFragment();
        realTimeAlertsFragment.setArguments(new Bundle());

        Fragment dataEntryTransitFragment = new DataEntryTransitFragment();
        dataEntryTransitFragment.setArguments(new Bundle());

        Fragment connectedAppsTransitFragment = new ConnectedAppsTransitFragment();

        Fragment walkThroughFragment = new WalkThroughFragment();

        Fragment systemUserGuideFragment = new SystemUserGuideFragment();

        Fragment termsOfUseFragment = new TermsOfUseFragment();

        Fragment guideMeFragment = new GuideMeFragment();

        Fragment shopProductsFragment = new ShopProductsFragment();

        Fragment shopPlansFragment = new ShopPlansFragment();

        Fragment darioNewsFragment = new DarioNewsFragment();

        Fragment inboxFragment = new InboxFragment();
        inboxFragment.setArguments(new Bundle());

        StatisticsFragment statisticsFragment = new StatisticsFragment();
        statisticsFragment.setArguments(new Bundle());

        Fragment aboutFragment = new AboutFragment();

        final Fragment insightsFragment = new InsightsFragment();

        final A1CFragment a1cFragment = new A1CFragment();

        final Fragment weightLogFragment = new WeightLogFragment();

        final Fragment foodMenuTransitFragment = new FoodMenuTransitFragment();
        foodMenuTransitFragment.setArguments(new Bundle());

        Fragment popupFragment = new SendLogsFragment();
        Fragment inboxDetailedFragment = new InboxDetailedFragment();


        // Sets the starting screen; switchMenuFragment refuses to switch while this tag is null.
        mCurrentFragmentTag = MeasurementFragment.TAG;

        FragmentTransaction ft = mFm.beginTransaction();

        ft.add(R.id.tab_container, measurementFragment, mCurrentFragmentTag);
        mActiveTabTag = mCurrentFragmentTag;
        // The menu adapter exists by now because setContentView ran before this method.
        mMenuAdapter.setSelectedItem(mActiveTabTag, leftMenuList);

        ft.add(R.id.tab_container, diabetesProfileFragment, DiabetesProfileFragment.TAG);
        ft.detach(diabetesProfileFragment);

        ft.add(R.id.tab_container, realTimeAlertsFragment, RealTimeAlertsFragment.TAG);
        ft.detach(realTimeAlertsFragment);

        ft.add(R.id.tab_container, foodMenuTransitFragment, FoodMenuTransitFragment.TAG);
        ft.detach(foodMenuTransitFragment);

        ft.add(R.id.tab_container, logbookFragment, LogbookFragment.TAG);
        ft.detach(logbookFragment);

        ft.add(R.id.tab_container, personalProfileFragment, PersonalProfileFragment.TAG);
        ft.detach(personalProfileFragment);

        ft.add(R.id.tab_container, chatTransitFragment, ChatTransitFragment.TAG);
        ft.detach(chatTransitFragment);

        ft.add(R.id.tab_container, accountSettingsTransitFragment, AccountSettingsTransitFragment.TAG);
        ft.detach(accountSettingsTransitFragment);

        ft.add(R.id.tab_container, clinicsDataSharingTransitFragment, ClinicsDataSharingTransitFragment.TAG);
        ft.detach(clinicsDataSharingTransitFragment);

        ft.add(R.id.tab_container, dataEntryTransitFragment, DataEntryTransitFragment.TAG);
        ft.detach(dataEntryTransitFragment);

        ft.add(R.id.tab_container, connectedAppsTransitFragment, ConnectedAppsTransitFragment.TAG);
        ft.detach(connectedAppsTransitFragment);

        ft.add(R.id.tab_container, walkThroughFragment, WalkThroughFragment.TAG);
        ft.detach(walkThroughFragment);

        ft.add(R.id.tab_container, systemUserGuideFragment, SystemUserGuideFragment.TAG);
        ft.detach(systemUserGuideFragment);
        // the app guide has no menu item: its link (main/help_app_guide) opens it
        Fragment appGuide = new AppUserGuideFragment();
        ft.add(R.id.tab_container, appGuide, AppUserGuideFragment.TAG);
        ft.detach(appGuide);

        ft.add(R.id.tab_container, termsOfUseFragment, TermsOfUseFragment.TAG);
        ft.detach(termsOfUseFragment);

        ft.add(R.id.tab_container, guideMeFragment, GuideMeFragment.TAG);
        ft.detach(guideMeFragment);

        SupportFragment supportFragment = new SupportFragment();
        ft.add(R.id.tab_container, supportFragment, SupportFragment.TAG);
        ft.detach(supportFragment);

        RemindersTransitFragment remindersTransitFragment = new RemindersTransitFragment();
        ft.add(R.id.tab_container, remindersTransitFragment, RemindersTransitFragment.TAG);
        ft.detach(remindersTransitFragment);

        SetMyGoalsFragment setMyGoalsFragment = new SetMyGoalsFragment();
        setMyGoalsFragment.setArguments(new Bundle());
        ft.add(R.id.tab_container, setMyGoalsFragment, SetMyGoalsFragment.TAG);
        ft.detach(setMyGoalsFragment);

        TechModeFragment techModeFragment = new TechModeFragment();
        ft.add(R.id.tab_container, techModeFragment, TechModeFragment.TAG);
        ft.detach(techModeFragment);

        MembershipFragment membershipFragment = new MembershipFragment();
        ft.add(R.id.tab_container, membershipFragment, MembershipFragment.TAG);
        ft.detach(membershipFragment);

        ft.add(R.id.tab_container, shopProductsFragment, ShopProductsFragment.TAG);
        ft.detach(shopProductsFragment);

        ft.add(R.id.tab_container, shopPlansFragment, ShopPlansFragment.TAG);
        ft.detach(shopPlansFragment);

        ft.add(R.id.tab_container, darioNewsFragment, DarioNewsFragment.TAG);
        ft.detach(darioNewsFragment);

        ft.add(R.id.tab_container, inboxFragment, InboxFragment.TAG);
        ft.detach(inboxFragment);

        ft.add(R.id.tab_container, statisticsFragment, StatisticsFragment.TAG);
        ft.detach(statisticsFragment);

        ft.add(R.id.tab_container, popupFragment, SendLogsFragment.TAG);
        ft.detach(popupFragment);

        // Registered under a literal tag rather than a TAG constant; callers must use this exact
        // string to switch to it.
        ft.add(R.id.tab_container, inboxDetailedFragment, "InboxDetailedFragment");
        ft.detach(inboxDetailedFragment);

        ft.add(R.id.tab_container, aboutFragment, AboutFragment.TAG);
        ft.detach(aboutFragment);

        ft.add(R.id.tab_container, insightsFragment, InsightsFragment.TAG);
        ft.detach(insightsFragment);

        ft.add(R.id.tab_container, a1cFragment, A1CFragment.TAG);
        ft.detach(a1cFragment);

        ft.add(R.id.tab_container, weightLogFragment, WeightLogFragment.TAG);
        ft.detach(weightLogFragment);

        if (Dario.ENVIRONMENT.isShowHints()) {
            DevOptionsFragment devOptionsFragment = new DevOptionsFragment();
            ft.add(R.id.tab_container, devOptionsFragment, DevOptionsFragment.TAG);
            ft.detach(devOptionsFragment);

            GraphSignalFragment graphSignalFragment = new GraphSignalFragment();
            ft.add(R.id.tab_container, graphSignalFragment, GraphSignalFragment.TAG);
            ft.detach(graphSignalFragment);
        }

        // A plain commit, which runs asynchronously: the fragments become findable by tag only
        // once the transaction executes, which is why restoreActiveFragment waits before
        // switching.
        ft.commit();
    }

    public CheckUpCallControl getCheckUpCallControl() {
        return checkUpCallControl;
    }

    /**
     * Restoring the saved screen is handled in onCreate from the same bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String tag = mCurrentFragmentTag;
        // Saved under CURRENT_TAG_KEY for onCreate to restore; the measurement tag is later
        // skipped by restoreActiveFragment.
        outState.putString(CURRENT_TAG_KEY, tag);

    }

    /**
     * Creates and registers each of the four observers only when its field is null, so calls from
     * both onCreate and onResume register each one once until finalizeSynchronization clears the
     * fields.
     */
    public void initSynchronization() {
        if (syncAlertObserver == null) {
            syncAlertObserver = new DarioNotificationObserver(TabDarioActivity.this, DarioNotificationSyncAlert.class) {
                @Override
                public void onNotify(DarioNotification notification) {
                    // In emergency mode sync alerts are dropped rather than queued.
                    boolean isInEmergencyMode = EmergencyModeHelper.isInEmergencyMode();
                    if (!isInEmergencyMode) {
                        DarioNotificationSyncAlert not = (DarioNotificationSyncAlert) notification;
                        showSyncAlertDialog(not);
                    }

                }

            };

            Dario.getNotificationManager().registerObserver(syncAlertObserver);

        }

        if (askUpdateLocalizationObserver == null) {
            askUpdateLocalizationObserver = new DarioNotificationObserver(TabDarioActivity.this,
                    DarioNotificationLocAskUserToUpdate.class) {
                @Override
                public void onNotify(DarioNotification notification) {
                    // Shows at most one update prompt until askForUpdate is set again;
                    // notifications that arrive meanwhile are ignored.
                    if (askForUpdate) {
                        DarioNotificationLocAskUserToUpdate not = (DarioNotificationLocAskUserToUpdate) notification;
                        showLocUpdateAlertDialog(not);
                        askForUpdate = false;
                    }
                }

            };

            Dario.getNotificationManager().registerObserver(askUpdateLocalizationObserver);
        }

        if (mAskChangeLocalizationObserver == null) {

            mAskChangeLocalizationObserver = new DarioNotificationObserver<DarioNotificationLocAskUserToChange>(
                    TabDarioActivity.this, DarioNotificationLocAskUserToChange.class) {
                @Override
                public void onNotify(DarioNotificationLocAskUserToChange notification) {

                    // The change dialog itself guards against duplicates and handles unchanged
                    // language and region.
                    showLocChangeAlertDialog(notification);
                }

            };

            Dario.getNotificationManager().registerObserver(mAskChangeLocalizationObserver);
        }

        if (loginFailedObserver == null) {
            loginFailedObserver = new DarioNotificationObserver<DarioNotificationSyncLoginFailed>(
                    TabDarioActivity.this, DarioNotificationSyncLoginFailed.class) {
                @Override
                public void onNotify(DarioNotificationSyncLoginFailed notification) {
                    LoginFailedException savedException = notification.getSavedException();

                    if (savedException == null) {
                        return;
                    }
                    // The status comes from the HTTP response when there is one, otherwise from
                    // the exception's own code; only unauthorized leads to the relogin prompt, and
                    // other failures are ignored here.
                    int statusCode = savedException.getResponse() == null ? savedException.getStatusCode() : savedException
                            .getResponse().getStatusLine().getStatusCode();
                    if (statusCode == HTTP_ERROR_CODE.UNAUTHORIZED.getErrorCode()) {
                        showAskToReloginAlertDialog();
                    }
                }
            };
            Dario.getNotificationManager().registerObserver(loginFailedObserver);
        }

    }

    /**
     * Removes the four per-resume observers by owner and type and clears their fields so the next
     * initSynchronization recreates them. Then it persists the event log synchronizer through the
     * application instance.
     */
    public void finalizeSynchronization() {
        Dario.getNotificationManager().removeObserversForOwner(this, DarioNotificationSyncAlert.class);
        Dario.getNotificationManager().removeObserversForOwner(this, DarioNotificationLocAskUserToUpdate.class);
        Dario.getNotificationManager().removeObserversForOwner(this, DarioNotificationLocAskUserToChange.class);
        Dario.getNotificationManager().removeObserversForOwner(this, DarioNotificationSyncLoginFailed.class);

        syncAlertObserver = null;
        askUpdateLocalizationObserver = null;
        mAskChangeLocalizationObserver = null;
        loginFailedObserver = null;

        ((Dario) getApplicationContext()).getEventLogSynchronizer().persist();
    }

    /**
     * Each is non-null while its dialog is showing; the matching show method returns early when it
     * is set, so at most one of each dialog is on screen.
     */
    private AlertDialogFragment syncAlert = null;
    private AlertDialogFragment locChangeAlert = null;

    /**
     * Alert type 0 uses the localized need-to-sync text, and any other type a built-in no-network
     * message. Button 0 opens account settings; any button clears syncAlert so later alerts can
     * show.
     */
    public void showSyncAlertDialog(DarioNotificationSyncAlert not) {
        if (syncAlert != null) {
            return;
        }

        String message = not.getAlertType() == 0 ? mRes
                .getString("DarioTabControllerNeedToSyncAlertMessage") : getString(R.string.sync_with_server_alert_msg_nonet);
        IAlertDialogResultListener resultListener = new IAlertDialogResultListener() {
            @Override
            public void onResult(AlertDialogFragment dialog, int which) {
                syncAlert = null;
                if (which == 0) {
                    switchMenuFragment(AccountSettingsTransitFragment.TAG, false);
                }
                dialog.dismiss();
            }
        };
        syncAlert = showAlert(
                190,
                mRes.getString("DarioTabControllerNeedToSyncAlertTitle"), message, resultListener);

    }

    // --------------------------------------
    // showLocUpdateAlertDialog
    // --------------------------------------
    private AlertDialogFragment mLocalizationAlert;

    /**
     * Prompts only when the offered revision is newer than the current one. With current revision
     * 4 and offered 5 it prompts; with 5 and 5 it returns. Button 1 declines. Otherwise, after 350
     * ms a progress popup runs the update, and hiding that popup re-arms askForUpdate.
     */
    public void showLocUpdateAlertDialog(final DarioNotificationLocAskUserToUpdate notification) {
        if (mLocalizationAlert != null) {
            return;
        }

        int newRevision = notification.metadata.revision;
        int oldMetaRevision = mRes.getCurrentLocalizationRevision();
        if (oldMetaRevision >= newRevision) {
            return;
        }

        IAlertDialogResultListener onPressCallback = new IAlertDialogResultListener() {
            @Override
            public void onResult(AlertDialogFragment dialog, int which) {
                mLocalizationAlert = null;
                dialog.dismiss();
                if (which == 1) {
                    return;
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DarioUtils.log("updating localization");

                        InfoDarioPopup popup = mPopupsController.showLocalizationUpdateProgressPopup(
                                TabDarioActivity.this, notification.metadata.revision);

                        popup.setPopupHideListener(new InfoDarioPopup.IPopupHideListener() {

                            @Override
                            public void onHide() {
                                askForUpdate = true;
                            }
                        });
                    }

                }, 350);
            }
        };
        mLocalizationAlert = showAlert(
                170,
                mRes.getString("ADLocalizationUpdateTitle"), mRes.getString("ADLocalizationUpdateMessage"), onPressCallback);
    }

    /**
     * When set, the next language or region change is applied without asking and the flag goes
     * back to false; it also goes back to false when a notification reports no change.
     */
    public static boolean sIsShowLocChangeAlertForbidden = false;

    // --------------------------------------
    // showLocChangeAlertDialog
    // --------------------------------------
    public void showLocChangeAlertDialog(final DarioNotificationLocAskUserToChange notification) {
        // Language changes take precedence when choosing the text. A change of region only uses
        // the locked message when the new region does not allow a country change. With neither
        // language nor region changed, no dialog appears.
        if (locChangeAlert != null) {
            return;
        }
        Log.d("LOCALE", "showLocChangeAlertDialog " + notification.oldReg + " -> " + notification.newReg + "; "
                + notification.oldLang + " -> " + notification.newLang);

        boolean isEqualLang = notification.newLang.equals(notification.oldLang);
        boolean isEqualReg = notification.newReg.equals(notification.oldReg);
        if (isEqualLang && isEqualReg) {
            sIsShowLocChangeAlertForbidden = false;
            return;
        }

        String titleKey = "";
        String messageKey = "";
        if (!notification.newLang.equals(notification.oldLang)) {
            titleKey = "ADLanguageChangedTitle";
            messageKey = "ADLanguageChangedMessage";
        } else {
            titleKey = "ADRegionChangedTitle";
            if (mRes.isCountryChangeAllowedForRegion(notification.newReg)) {
                messageKey = "ADRegionChangedMessage";
            } else {
                messageKey = "ADRegionChangedLockedMessage";
            }
        }

        // Button 0 applies the new language and region; any other button writes the old values
        // back, so the database and preferences agree on the previous settings.
        class InternalAlertListener implements IAlertDialogResultListener{

			@Override
			public void onResult(AlertDialogFragment dialog, int which) {
				locChangeAlert = null;
				if ( which == 0) {// save
					approveLandAndRegionChange(notification);
				} else { //cancel
					rollbackLangAndRegion(notification);
				}
				dialog.dismiss();

			}

			/**
			 * Restores "slng" and "srgn" in the database and the language and region in
			 * preferences, keeping both stores on the old values.
			 */
			public void rollbackLangAndRegion(DarioNotificationLocAskUserToChange notification) {
				Dario dario = ((Dario) getApplicationContext());
				DarioPreferences pref = dario.getPreferences();

				DBAdapter db = DBAdapter.getInstance(TabDarioActivity.this);
				DarioEventStaticDataChange newEvent1 = DarioEventFactory
						.getNewStaticDataChangeEvent(
								"slng", notification.oldLang, null,
								null);
				DarioEventStaticDataChange newEvent2 = DarioEventFactory
						.getNewStaticDataChangeEvent("srgn", notification.oldReg,
								null, null);
				db.setStaticData(new DarioEventStaticDataChange[]{newEvent1, newEvent2});
				pref.setUserLanguage(notification.oldLang);
				pref.setUserRegion(notification.oldReg);
				locChangeAlert = null;
			}
		};

        InternalAlertListener onPressCallback = new InternalAlertListener() ;

        if(sIsShowLocChangeAlertForbidden){
        	sIsShowLocChangeAlertForbidden = false;
        	approveLandAndRegionChange(notification);
        } else {
	        locChangeAlert = showAlert(
	                2, mRes.getString(titleKey), mRes.getString(messageKey),
	                onPressCallback);
        }
    }

    /**
     * Stores "slng" and "srgn", switches the resource locale, and recalculates units only when the
     * region changed. It refreshes the visible log list or measurement header, re-localizes stored
     * insulin names in the background, and resets the layout direction from a localized string.
     */
    public void approveLandAndRegionChange(DarioNotificationLocAskUserToChange notification) {
        DBAdapter db = DBAdapter.getInstance(TabDarioActivity.this);
        DarioEventStaticDataChange newEvent1 = DarioEventFactory
                .getNewStaticDataChangeEvent(
                        "slng", notification.newLang, null,
                        null);
        DarioEventStaticDataChange newEvent2 = DarioEventFactory
                .getNewStaticDataChangeEvent("srgn", notification.newReg,
                        null, null);
        db.setStaticData(new DarioEventStaticDataChange[]{newEvent1, newEvent2});

        mRes.changeLocale(notification.newLang, notification.newReg);
        Fragment fragment = mFm.findFragmentByTag(mCurrentFragmentTag);

        if (!notification.oldReg.equals(notification.newReg)) {
            LocalizationUnitsHelper.updateUnits(mRes);
        }

        if (fragment instanceof LogListFragment) {
            LogListFragment ff = (LogListFragment) fragment;
            ff.updateListAfterSync();
        } else if (fragment instanceof MeasurementFragment) {
            ((MeasurementFragment) fragment).updateHeader_again();
        }
        locChangeAlert = null;

        checkInsulin();
        DarioLayoutDirection.setLayoutDirection(mRes.getString("LSCBigTextPage0"));

    }

    // --------------------------------------
    // checkInsulin
    // --------------------------------------

    private void checkInsulin() {

        // Runs off the main thread. For each of the short and long insulin properties, a value
        // rewritten by checkInsulinProperty is written back to the database.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                LinkedHashMap<String, Object> itemInsulinsAll = mRes.getOptions("GlobalInsulinList");
                ArrayList<String> itemInsulinShort = mRes.getStringArray("property_sbsm");
                ArrayList<String> itemInsulinLong = mRes.getStringArray("property_sblm");

                DBAdapter dbAdapter = getDBAdapter();
                DarioEventStaticDataChange sbLong = dbAdapter.getStaticData("sblm");
                DarioEventStaticDataChange sbShort = getDBAdapter().getStaticData("sbsm");

                if (checkInsulinProperty(itemInsulinsAll, itemInsulinShort, sbShort)) {
                    dbAdapter.setStaticData(sbShort);
                }
                if (checkInsulinProperty(itemInsulinsAll, itemInsulinLong, sbLong)) {
                    dbAdapter.setStaticData(sbLong);
                }

            }
        });
        thread.start();
    }

    public InboxCountController getInboxUnreadMessageCountController() {
        return inboxUnreadMessageCountController;
    }

    // --------------------------------------
    // checkInsulinProperty
    // --------------------------------------
    private boolean checkInsulinProperty(Map<String, Object> itemInsulinsAll, List<String> items,
                                         DarioEventStaticDataChange sbMeasured) {
        // Returns true only when sbMeasured's value was rewritten and must be saved. A null value,
        // a value found in items, or JSON with a name key is left unchanged. Any other value is
        // looked up as a key in itemInsulinsAll; on a hit, the value becomes a JSON object whose
        // name holds that insulin's localization entry.
        String value = null;
        if (null != sbMeasured && null != sbMeasured.getValue()) {
            value = sbMeasured.getValue().toString();
        }
        if (null != value && !items.contains(value)) {
            try {
                JSONObject json = new JSONObject(value);
                String name = (String) json.get("name");
                if (null == name || name.isEmpty()) {
                    return false;
                }
            } catch (JSONException e) {
                // JSON parsing failed, or the JSON has no name key, so the whole value is treated
                // as a key in the global insulin list; any failure of the lookup or the cast
                // returns false.
                if (null != itemInsulinsAll) {
                    JSONObject jso = new JSONObject();
                    try {
                        Map<String, Object> insulin = (Map<String, Object>) itemInsulinsAll.get(value);
                        if (null != insulin) {
                            jso.put("name", insulin.get("localization"));
                            sbMeasured.setValue(jso.toString());
                            return true;
                        } else {
                            return false;
                        }
                    } catch (Exception e1) {
                        return false;
                    }

                }

                return false;
            }
        }
        return false;
    }

    private AlertDialogFragment mAskToReloginAlert;

    // --------------------------------------
    // showAskToReloginAlertDialog
    // --------------------------------------
    public void showAskToReloginAlertDialog() {
        // Asks the user to sign in again. Button 0 removes this user's cached registration result,
        // keyed by a digest of the email and the stored hash, when both are non-empty, and then
        // logs out. Other buttons only dismiss the dialog.
        if (mAskToReloginAlert != null) {
            return;
        }

        IAlertDialogResultListener resultListener = new IAlertDialogResultListener() {
            @Override
            public void onResult(AlertDialogFragment dialog, int which) {
                dialog.dismiss();
                mAskToReloginAlert = null;
                if (which != 0) {
                    return;
                }
                DarioPreferences pref = ((Dario) getApplication()).getPreferences();
                String email = pref.getEmail();
                String asviPass = pref.getUserHash();
                if (email != null && !email.isEmpty())
                {
                    String passHash = asviPass;
                    if (passHash != null && !passHash.isEmpty()) {
                        String userDigest = Crypto.generateUserDigest(email, asviPass);
                        pref.removeUserFromRegistrationResultsMap(userDigest);
                    }
                }
                executeLogout();
            }
        };

        mAskToReloginAlert = showAlert(
                1,
                mRes.getString("AppDelegateNeedReEnterAlertViewTitle"),
                mRes.getString("AppDelegateNeedReEnterAlertViewMessage"), resultListener);

    }

    // --------------------------------------
    // applyLocalization
    // --------------------------------------
    @Override
    public void applyLocalization(final DarioResources res, ApplyLocalizationReason reason) {
        // On a hot replace the menu titles are redrawn. In every case the current reminder
        // notification text is stored in shared preferences under
        // ReminderReceiver.REMINDER_MESSAGE_KEY.
        if (reason == ApplyLocalizationReason.HOT_REPLACE) {
            mMenuAdapter.notifyDataSetChanged();
        }

        String messageKey = ReminderReceiver.REMINDER_MESSAGE_KEY;
        PreferencesUtils.setSharedPreference(this, messageKey, mRes.getString("RNNotificationMessageText"));
    }

    /**
     * Routes a menu tag. The share tag opens a popup instead of a screen. Data entry opens
     * animated with from_menu set. Any tag containing the measurement tag opens the measurement
     * screen, with a control-solution flag telling whether it came from the test entry. Statistics
     * sets StatisticsFragment.sNeedToWait before switching.
     */
    public void onSlideMenuItemClick(String tag) {
        if ("ShareAppPopupDario3".equals(tag)) {
            mBaseSlidingLayout.smoothSlideClosedAnyway();
            mPopupsController.showShareAppPopup();
            return;
        }

        mBaseSlidingLayout.setSlideAllowed(true);
        Bundle args = null;

        if (DataEntryTransitFragment.TAG.equals(tag)) {
            args = new Bundle();
            args.putBoolean("from_menu", true);
            switchMenuFragment(tag, true, args);
            return;
        } else if (tag.contains(MeasurementFragment.TAG)) {
            args = new Bundle();
            if (MeasurementFragment.MEASUREMENT_FG_CONTROL_SOLUTION_TAG.equals(tag)) {
                args.putBoolean("CONTROLSOLUTION_TYPE_FROM_MENU_KEY", true);
            } else {
                args.putBoolean("CONTROLSOLUTION_TYPE_FROM_MENU_KEY", false);
            }
            switchMenuFragment(MeasurementFragment.TAG, true, args);
            return;
        } else if (StatisticsFragment.TAG.equals(tag)){
            StatisticsFragment.sNeedToWait = true;
        }

        switchMenuFragment(tag, false, null);

    }

    /**
     * Only PICK_CONTACT results that carry an intent, have RESULT_OK and have a saved callback are
     * handled. The picked URI is first queried for its email column; if that throws, the email is
     * looked up by the contact id taken from the URI's last path segment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (null == intent) {
            return;
        }

        switch (requestCode) {
            case PICK_CONTACT:
                Uri contactData = intent.getData();
                if (resultCode == Activity.RESULT_OK && mOnContactPickCallback != null) {
                    Cursor cursor = getContentResolver().query(contactData, null,
                            null, null, null);

                    try {
                        if (cursor.moveToFirst()) {
                            String email = cursor.getString(cursor
                                    .getColumnIndex(Email.DATA));

                            mOnContactPickCallback.OnPick(email, true);

                            cursor.close();
                        } else {
                            DarioUtils.log("No email address for contact");
                        }
                    } catch (Exception e) {
                        String contactId = contactData.getLastPathSegment();
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + "=?",
                                new String[]{contactId}, null);
                        if (cursor.moveToFirst()) {
                            String email = cursor.getString(cursor.getColumnIndex(Email.DATA));

                            mOnContactPickCallback.OnPick(email, true);

                            cursor.close();
                        } else {
                            DarioUtils.log("No email address for contact");
                        }

                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Asks for a contact of email type. If no app handles that request, it retries with a plain
     * contact pick; if that also fails, it only logs.
     */
    public void pickContact(ShareLoglistPopup.OnContactPick callback) {
        mOnContactPickCallback = callback;
        Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
        intent.setType(Email.CONTENT_TYPE);
        try {
            startActivityForResult(intent, PICK_CONTACT);
        } catch (ActivityNotFoundException ex) {
            DarioUtils.log(ex.getMessage());
            intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);

            try {
                startActivityForResult(intent, PICK_CONTACT);
            } catch (ActivityNotFoundException ex2) {
                DarioUtils.log(ex2.getMessage());
            }
        }

    }

    /**
     * Schedules the insights check to run on the UI thread one second after the timer is created.
     * The task cancels its own timer after running, so each timer performs one check. onPause sets
     * the field to null, so every resume schedules one fresh check.
     */
    private void initializeInsightTimer() {

        if (mInsightTimer == null) {
            mInsightTimer = new Timer("Insight timer");
            mInsightTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            checkAreShouldShowInsightPopup();
                        }
                    });
                    if (mInsightTimer != null) {
                        mInsightTimer.cancel();
                    }
                }
            }, 1000, 3 * 60 * 1000);
        }
    }

    /**
     * Loads the insights reminder state that checkAreShouldShowInsightPopup then reads through
     * isInsightsReminderEnabled.
     */
    private void initInsightsReminder() {
        DBAdapter dbAdapter = getDBAdapter();
        InsightsHelper.readInsightsReminderState(dbAdapter);
    }

    /**
     * Shows the weekly lows popup at most once per week. It requires the insights reminder and the
     * insights tool to be enabled, a database, a first successful sync, and a current-week Monday
     * time from PeriodUtils that is both past and later than the last shown time.
     */
    public void checkAreShouldShowInsightPopup() {
        if (!InsightsHelper.isInsightsReminderEnabled()) {

            return;
        }

        DBAdapter dbAdapter = getDBAdapter();
        if (dbAdapter == null) {

            return;
        }

        if (!ToolStateUtils.isInsightsEnabled(mRes)) {

            return;
        }
        ArrayList<DarioEventBase> firstEventArray = dbAdapter.getEventFirstCountByType(
                DarioEventType.GLUCOSE_MEASUREMENT, 1);

        if (firstEventArray == null) {
            return;
        }

        long lastShown = getLastInsightPopupShown();

        // A stored time of 0 means no popup has been shown yet. In that case it also waits while
        // the first glucose measurement lies in the current week of the current year. Example:
        // first measurement in week 12 while today is in week 12 gives no popup; from week 13 it
        // can show.
        if (lastShown == 0 && mFirstSyncSucceed) {
            if (firstEventArray.size() <= 0) {
                return;
            }
            long firstMeasurementTimestamp = firstEventArray.get(0).getDts();
            Calendar firstCalendar = Calendar.getInstance();
            firstCalendar.setTimeInMillis(firstMeasurementTimestamp);
            if (firstCalendar.get(Calendar.WEEK_OF_YEAR) == Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)
                    && firstCalendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                return;
            }
        }

        if (!mFirstSyncSucceed) {
            return;
        }
        // Example: if the popup was last shown in a previous week, this week's Monday time is
        // later, so it shows; if it was shown earlier this week, after that Monday time, it waits
        // until next week.
        if (Calendar.getInstance().getTimeInMillis() > PeriodUtils.getCurrentWeekMondayTime().getTimeInMillis()
                && PeriodUtils.getCurrentWeekMondayTime().getTimeInMillis() > lastShown) {

            showInsightsPopover();
        } else {

            return;
        }
    }

    /**
     * Chooses the text by last week's count of low events: 0 and 1 have their own strings, and 2
     * or more put the count in place of "%d" or "d%" in the template, so 3 lows turn "%d lows"
     * into "3 lows". The show time is saved right after, in milliseconds.
     */
    private void showInsightsPopover() {
        int weeklyLowsCount = InsightsCalculation.getHypoEventsCountForLastWeek(getDBAdapter(), PeriodUtils
                .getCurrentWeekMondayTimeFromZeroHour().getTimeInMillis());
        if (weeklyLowsCount == 0) {
            mPopupsController.showInsightsPopup(mRes.getString("IPNoLowMeasurements"));
        } else if (weeklyLowsCount == 1) {
            mPopupsController.showInsightsPopup(mRes.getString("IPOneLowMeasurements"));
        } else {
            String popupText = "" + weeklyLowsCount;
            popupText = mRes.getString("IPTwoOrMoreLowMeasurements").replace("%d", popupText).replace("d%", popupText);
            mPopupsController.showInsightsPopup(popupText);
        }
        setLastInsightPopupShown(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * The key includes the user secret, so each user on the device keeps separate weekly timing.
     */
    public long getLastInsightPopupShown() {
        return PreferencesUtils.getSharedPreferencesLong(getApplicationContext(),
                "lastInsightsPopupShown" + Dario.getInstance().getUserSecret());
    }

    public void setLastInsightPopupShown(long millis) {
        PreferencesUtils.setSharedPreference(getApplicationContext(), "lastInsightsPopupShown"
                + Dario.getInstance().getUserSecret(), millis);
    }

    public void stopInsightTimer() {
        if (mInsightTimer == null) {
            return;
        }
        mInsightTimer.cancel();
        mInsightTimer = null;
    }

    /**
     * The picture is scaled to the menu icon diameter from resources, and the adapter is refreshed
     * so the row redraws.
     */
    private void setProfileMenuItemImageBitmap(Bitmap imageBitmap) {
        int heightOrWidth = getResources().getDimensionPixelSize(R.dimen.menu_item_user_icon_diameter);
        mMeasurementMenuItems.setProfileBitmap(imageBitmap, heightOrWidth);
        mMenuAdapter.notifyDataSetChanged();
    }

    private View mGlass;

    /**
     * When visible and clickable, the glass covers the content and closes the menu through the
     * touch listener set in onCreate.
     */
    public void showGlass() {
        mGlass.setVisibility(View.VISIBLE);
        mGlass.setEnabled(true);
        mGlass.setClickable(true);
    }

    public void hideGlass() {
        mGlass.setVisibility(View.GONE);
        mGlass.setEnabled(false);
        mGlass.setClickable(false);
    }

    public NotificationsController getNotificationsController() {
        return mNotificationsController;
    }

    public PersonalProfileImageController getProfileImageController() {
        return mProfileImageController;
    }

    public ToolControlActionsProvider getToolDisableController() {
        return mToolDisableController;
    }

    /**
     * Returns null in emergency mode, so callers must handle a null adapter.
     */
    @Override
    public DBAdapter getDBAdapter() {
        return isEmergencyMode() ? null : super.getDBAdapter();
    }

    public boolean isEmergencyMode() {
        return EmergencyModeHelper.isInEmergencyMode();
    }

    public ScreenSwitchController getScreenSwitchController() {
        return mScreenSwitchController;
    }

    /**
     * Starts the service manager unless the DisableGMServer resource flag is true; a missing flag
     * counts as enabled, and a manager that is already running is not started again.
     */
    private void startDSMIfEnabled() {
        Boolean disableServer = mRes.getFromJson("DisableGMServer", Boolean.class);
        if (disableServer == null || !disableServer){
            DarioServiceManager sm = Dario.getInstance().mSm;
            if (sm != null && !sm.isRunning(getApplicationContext())){
                sm.start(getApplicationContext());
            }
        }
    }

    /**
     * Stops the service manager whenever one exists, whatever the DisableGMServer flag says.
     */
    private void stopDSMIfRunning() {
        DarioServiceManager sm = Dario.getInstance().mSm;
        if (sm != null){
            sm.stop(getApplicationContext());
        }
    }

    @Override
    protected boolean isSendNotificationOnBackgroundStateChange() {
        return true;
    }
}
