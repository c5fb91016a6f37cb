/*
 * Builds the account settings screen: rows for language, region, phone, email and password, plus
 * sync and log-out buttons, with labels and values filled in whenever localization is applied.
 * applyLocalization loads the language and region option maps. readData then pulls the stored
 * language, region and phone entries from the database and derives the row texts and action-sheet
 * lists from those maps. Choosing a language or region in a choose action sheet maps the display
 * name back to its key and broadcasts the change through LocaleChangeUtils. Sync runs through the
 * application's event log synchronizer, and two notification observers, registered in onResume and
 * removed in onPause, keep the sync button progress and phone value current.
 */
package com.cynevia.darioandroid.fragments.settings.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appsee.Appsee;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.communication.DarioHandler;
import com.cynevia.darioandroid.couchdb.CouchMigrationUseCase;
import com.cynevia.darioandroid.custom.FontButton;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.custom.ProgressBarButton;
import com.cynevia.darioandroid.custom.simpleRows3.SettingsTextValueRow;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.settings.account.change.AccountSettingsChangePhoneFragment;
import com.cynevia.darioandroid.fragments.settings.account.change.ChangeEmailFragment;
import com.cynevia.darioandroid.fragments.settings.account.change.ChangePasswordFragment;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbPhoneChange;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSync;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncProgressChanged;
import com.cynevia.darioandroid.popups.BaseCustomPopup;
import com.cynevia.darioandroid.popups.actionSheets.BaseActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.ChooseActionSheet;
import com.cynevia.darioandroid.popups.controller.types.DarioActionSheet;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.slidingpane.SlidingPaneLayout;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.FlagPropertyUtils;
import com.cynevia.darioandroid.utils.NetworkUtils;
import com.cynevia.darioandroid.utils.locale.LocaleChangeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class AccountsSettingsFragment extends BaseTabFragment {

    /**
     * Argument key whose string value must equal exactly "true" for checkArguments to start a
     * sync; any other value, or a missing key, is ignored.
     */
    private static final String SYNC_KEY = "sync";
    /**
     * Index meaning no item: the selected-index lookups return it when nothing matches, and the
     * selection listeners skip it.
     */
    private static final int NOT_DETERMINED_LOCALIZATION_ITEM_INDEX = -1;

    /**
     * Display names for the language sheet, rebuilt from mLanguagesMap in that map's iteration
     * order, so a list position equals the position of its key in the map.
     */
    private ArrayList<String> mLanguagesList;
    private ArrayList<String> mRegionsList;
    /**
     * Language options (key to display name) taken from the resources in applyLocalization; they
     * must be set before readData runs, since the lists and lookups iterate them.
     */
    private HashMap<String, Object> mLanguagesMap;
    /**
     * Region options after filtering to the available regions; a HashMap, so its iteration order,
     * which sets the order of mRegionsList, is hash order rather than the resource order.
     */
    private HashMap<String, Object> mRegionsMap;
    private SettingsTextValueRow mLanguageRow;
    private SettingsTextValueRow mRegionRow;
    private SettingsTextValueRow mPhoneRow;
    private SettingsTextValueRow mPasswordRow;
    private SettingsTextValueRow mEmailRow;
    private ProgressBarButton mSyncButton;
    /**
     * Database entries read in readData; each is null when its key has no stored value, and then
     * defaults or preferences are used instead.
     */
    private DarioEventStaticDataChange mLanguageProperty;
    private DarioEventStaticDataChange mRegionProperty;
    private DarioEventStaticDataChange mPhoneProperty;
    private FontButton mLogOutButton;
    private FontTextView mLocalizationLabelView;
    private FontTextView mPrivacyLabelView;
    private View mFocusInterceptView;

    /**
     * Held in a field so applyLocalization can attach or detach region editing with the same
     * listener each time.
     */
    private View.OnClickListener mRegionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showRegionActionSheet(view);
        }
    };

    /**
     * Moves the sync button to the synchronizer's current progress on each progress notification
     * received while registered.
     */
    private DarioNotificationObserver mSyncProgressObserver = new DarioNotificationObserver<DarioNotificationSyncProgressChanged>(this,  DarioNotificationSyncProgressChanged.class) {
        @Override
        public void onNotify(DarioNotificationSyncProgressChanged notification) {
            initSyncButtonProgress(notification.synchronizer.getProgressValue());
        }
    };

    /**
     * Keeps the phone row in step with phone changes written to the database.
     */
    private DarioNotificationObserver mPhoneChangeObserver = new DarioNotificationObserver<DarioNotificationDbPhoneChange>(this,  DarioNotificationDbPhoneChange.class) {
        @Override
        public void onNotify(DarioNotificationDbPhoneChange notification) {
            updatePhoneNumberValue(notification.getPhoneNumber());
        }
    };

    @Override
    protected void updateFragmentState() {
        // Lets the side pane slide from this screen and shows the header's left slide control.
        mContainerActivity.getBaseLayout().setSlideAllowed(true);
        mContainerActivity.mHeader.showControl(HeaderControlType.LEFT_SLIDE_CONTROL, null, null, null);
    }

    @Override
    protected FragmentManager initializeFragmentManager() {
        // Child screens are placed in the parent fragment's child fragment manager rather than in
        // this fragment's own.
        return getParentFragment().getChildFragmentManager();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so no layout params from the container are applied to the root
        // view.
        mRootView = inflater.inflate(R.layout.account_settings_fragment, null);

        mSyncButton = (ProgressBarButton) mRootView.findViewById(R.id.sync_account_button);
        mLocalizationLabelView = (FontTextView)mRootView.findViewById(R.id.Localization_label);
        mPrivacyLabelView = (FontTextView)mRootView.findViewById(R.id.privacy_label);

        mLanguageRow = (SettingsTextValueRow) mRootView.findViewById(R.id.language_cell);
        mLanguageRow.setImageVisibility(View.GONE);

        mRegionRow = (SettingsTextValueRow) mRootView.findViewById(R.id.region_cell);
        mRegionRow.setImageVisibility(View.GONE);

        mFocusInterceptView = mRootView.findViewById(R.id.focus_intercept_view);

        initPhoneRow();

        mEmailRow = (SettingsTextValueRow) mRootView.findViewById(R.id.account_settings_email_cell);
        // True when the user hash is null or empty; in that case the email and password rows show
        // no image and get no click listener, so they cannot be opened from here.
        boolean isUserSignedIn = this.mApp.getUserHash() == null || this.mApp.getUserHash().isEmpty();

        if (isUserSignedIn) {
            mEmailRow.setImageVisibility(View.GONE);
        } else {
            mEmailRow.setImageVisibility(View.VISIBLE);
            mEmailRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchToFragment(ChangeEmailFragment.class, null);
                }
            });
        }

        mPasswordRow = (SettingsTextValueRow) mRootView.findViewById(R.id.account_settings_password_cell);
        mPasswordRow.setProtectedValue("password");
        if (isUserSignedIn) {
            mPasswordRow.setImageVisibility(View.GONE);
        } else {
            mPasswordRow.setImageVisibility(View.VISIBLE);
            mPasswordRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchToFragment(ChangePasswordFragment.class, null);
                }
            });
        }

        mLogOutButton = (FontButton) mRootView.findViewById(R.id.log_out_button);
        mLogOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContainerActivity.handleLogout();
            }
        });

        // Upper bound for the progress values that initSyncButtonProgress passes to the button.
        mSyncButton.setMaxProgress(8);
        mSyncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are acted on only when the button reports it is ready.
                if (mSyncButton.isReady()) {
                    startSync();
                }
            }
        });

        // Shows a sync that is already under way right away, before any progress notification
        // arrives.
        initSyncButtonProgress(((Dario) getActivity().getApplicationContext()).getEventLogSynchronizer().getProgressValue());
        // Arguments can request an immediate sync, for example a bundle whose sync entry is
        // "true".
        checkArguments(getArguments());

        // Masks these rows in Appsee session recordings, since they show personal account data.
        Appsee.markViewAsSensitive(mPhoneRow);
        Appsee.markViewAsSensitive(mEmailRow);
        Appsee.markViewAsSensitive(mPasswordRow);
        return mRootView;
    }

    @Override
    public void updateStateOnArgumentsChange(Bundle arguments) {
        // Runs the same sync check when the fragment is reused with new arguments instead of being
        // recreated.
        checkArguments(arguments);
    }

    private void checkArguments(Bundle arguments) {
        if (arguments != null && "true".equals(arguments.getString(SYNC_KEY))) {
            checkExecuteSync();
        }
    }

    /**
     * Starts the event log sync without a network check. Success does nothing here; the button's
     * progress is driven by mSyncProgressObserver.
     */
    private void checkExecuteSync() {
        mApp.getEventLogSynchronizer().synchronizeAsync(new DarioHandler() {
            @Override
            public void handleError(Throwable throwable) {
                // Base handling runs first, then a single alert with the sync-failed title is
                // shown.
                super.handleError(throwable);
                String message = "";
                // When the environment shows hints, the throwable text is appended, e.g. "
                // (java.net.SocketTimeoutException)"; otherwise the suffix stays empty.
                if (Dario.ENVIRONMENT.isShowHints() && throwable != null) {
                    message = " (" + throwable.toString() + ")";
                }
                // An IOException is reported as no internet connection; every other failure gets
                // the invalid-localization message.
                if (throwable instanceof IOException) {
                    mContainerActivity.showAlert(1, mRes.getString("SettingsAccountSettingsSyncFailedAlertViewTitle"), mRes.getString("ASNoInternetConnectionError") + message);
                } else {
                    mContainerActivity.showAlert(1, mRes.getString("SettingsAccountSettingsSyncFailedAlertViewTitle"), mRes.getString("ASLocalizationInvalidLocalizationJSONReceived") + message);
                }
            }

            @Override
            public void handleSuccess() {
            }
        });
    }

    /**
     * Checks connectivity first, so an offline tap shows the no-connection alert without starting
     * anything; when online it starts the sync and then any needed couch migration.
     */
    private void startSync() {
        ConnectivityManager mgr = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (!NetworkUtils.isNetworkAvailable(mgr)) {
            String noInternetConnectionMessage = mApp.getDarioResources().getString("ASNoInternetConnectionError");
            mContainerActivity.showAlert(1,
                    mApp.getDarioResources().getString("SettingsAccountSettingsSyncFailedAlertViewTitle"),
                    noInternetConnectionMessage);
        } else {
            checkExecuteSync();
            CouchMigrationUseCase.startMigrationIfNeeded();
        }
    }

    private void switchToFragment(Class<? extends BaseTabFragment> fragmentClass, Bundle arguments) {
        // Every child navigation first drops focus and the keyboard and hides an open action
        // sheet, so neither stays over the new screen.
        clearFocusHideKeyboard();
        mContainerActivity.hideActionSheet();
        mContainerActivity.getScreenSwitchController().switchChildFragment(fragmentClass, arguments, mFm);

    }

    private void switchToEditPhoneFragment() {
        // Passes the stored phone under phone_value only when one exists; with no stored phone the
        // change screen gets null arguments.
        String phoneValue = mPhoneProperty != null && mPhoneProperty.getValue() != null ? mPhoneProperty.getValue().toString() : null;
        Bundle args = null;
        if (phoneValue != null) {
            args = new Bundle();
            args.putString("phone_value", phoneValue);
        }
        switchToFragment(AccountSettingsChangePhoneFragment.class, args);
    }

    private void initPhoneRow() {
        mPhoneRow = (SettingsTextValueRow) mRootView.findViewById(R.id.account_settings_phone_cell);
        mPhoneRow.setImageVisibility(View.VISIBLE);
        mPhoneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToEditPhoneFragment();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the panel slide listener that showChooseActionSheet may have set, so the activity
        // holds no listener of this destroyed fragment.
        mContainerActivity.setOnPanelSlideListener(null);
    }

    @Override
    public void onResume() {
        // Observers are registered before the base resume and removed in onPause, so notifications
        // reach this fragment only while it is resumed.
        registerObservers();
        super.onResume();
    }

    @Override
    public void onPause() {
        unregisterObservers();
        // Leaving the screen also cancels a pending log-out in the container activity.
        mContainerActivity.cancelLogOut();
        super.onPause();
    }

    private void registerObservers() {
        Dario.getNotificationManager().registerObserver(mSyncProgressObserver);
        Dario.getNotificationManager().registerObserver(mPhoneChangeObserver);
    }

    private void unregisterObservers() {
        Dario.getNotificationManager().removeObserversForOwner(this, DarioNotificationSync.class);
        Dario.getNotificationManager().removeObserversForOwner(this, DarioNotificationDbPhoneChange.class);
    }

    /**
     * Any value other than -1 starts or continues the progress display at that value; -1 returns
     * the button to its idle state.
     */
    private void initSyncButtonProgress(int progress) {
        // -1 means no sync is in progress
        if (progress == -1) {
            mSyncButton.stopProgress();
        } else {
            mSyncButton.beginProgress();
            mSyncButton.setProgress(progress);
        }
    }

    private void readData() {
        // Reads the stored language, region and phone entries in one database call; each key maps
        // to a DarioEventStaticDataChange or is absent from the map.
        String[] keys = new String[] {"slng", "srgn", "sphn"};
        Map properties = getDBAdapter().getStaticData(keys);
        mLanguageProperty = (DarioEventStaticDataChange) properties.get("slng");
        mRegionProperty = (DarioEventStaticDataChange) properties.get("srgn");
        mPhoneProperty = (DarioEventStaticDataChange) properties.get("sphn");
        // Uses the properties assigned just above, so it has to come after them.
        initLocalizationSection();
        // A missing phone entry sets the row to an empty string rather than leaving an older
        // value.
        if (mPhoneProperty != null && mPhoneProperty.getValue() != null) {
            updatePhoneNumberValue(mPhoneProperty.getValue().toString());
        } else {
            updatePhoneNumberValue("");
        }
     }

     private void updatePhoneNumberValue(String phoneNumber) {
         mPhoneRow.setValue(phoneNumber);
     }

    /**
     * Rebuilds both sheet lists, then shows the stored language and region by their display names.
     */
    private void initLocalizationSection() {
        getLanguagesList();
        getRegionsList();
        String languagePropertyValue = null;
        // Override default language if different value is set from events.
        if (mLanguageProperty != null && mLanguageProperty.getValue() != null) {
            // Looks up the stored key in the unfiltered languageList options; if the key is not
            // there the result is null and the row keeps its current text.
            languagePropertyValue = (String) mRes.getOptions("languageList").get(mLanguageProperty.getValue().toString());
        } else {
            languagePropertyValue = mRes.getString("SVPEnglishLanguageDisplayTitleLabel");
        }

        // The row is written only when the text actually changes.
        if (languagePropertyValue != null && !languagePropertyValue.equals(mLanguageRow.getValue())) {
            mLanguageRow.setValue(languagePropertyValue);
        }
        mLanguageRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLanguageActionSheet(view);
            }
        });

        String regionPropertyValue = null;
        // Override default region if different value is set from events.
        if (mRegionProperty != null && mRegionProperty.getValue() != null) {
            // Region names come from the full regionList options, not the filtered mRegionsMap, so
            // a stored region outside the available set still has its name shown.
            regionPropertyValue = (String) mRes.getOptions("regionList").get(mRegionProperty.getValue().toString());
        } else {
            regionPropertyValue = mRes.getString("SVPUnitedStatesRegionDisplayTitleLabel");
        }

        if (regionPropertyValue != null && !regionPropertyValue.equals(mRegionRow.getValue())) {
            mRegionRow.setValue(regionPropertyValue);
        }
    }

    private void showLanguageActionSheet(Object extra) {
        // The row stays marked selected while the sheet is open; the hide listener set in
        // showChooseActionSheet clears it.
        mLanguageRow.setSelected(true);

        ChooseActionSheet.OnSelectedListener listener = new ChooseActionSheet.OnSelectedListener() {
            @Override
            public void onSelected(ChooseActionSheet actionSheet, int itemIndex) {
                // Detaches the save listener and hides the sheet before acting, then ignores the
                // no-item index.
                actionSheet.setOnSaveListener(null);
                actionSheet.hide();
                if (itemIndex != NOT_DETERMINED_LOCALIZATION_ITEM_INDEX) {
                    // The index maps straight into mLanguagesList because the sheet was built from
                    // that same list.
                    initiateLanguageChanging(mLanguagesList.get(itemIndex));
                }
            }
        };

        showChooseActionSheet(getStringByKey(("AccountSettingsLanguagePopUpTitle")), mLanguagesList, getSelectedLanguageIndex(), mLanguageRow, listener, extra);
    }

    private void clearFocusHideKeyboard() {
        // Hides the keyboard, then moves focus to the intercept view so no input field keeps it.
        DarioUtils.hideKeyboardClearFocus(mContainerActivity);
        mFocusInterceptView.requestFocus();
    }

    private void initiateLanguageChanging(String selectedLanguage) {
        if (selectedLanguage == null) {
            return;
        }
        // The current language is the stored one, or the user preference when nothing is stored.
        String currentLanguage = mLanguageProperty != null && mLanguageProperty.getValue() != null ? mLanguageProperty.getValue().toString() :
                mApp.getPreferences().getUserLanguage();

        // Turns the display name back into its key by taking the first map entry with an equal
        // name; if none matches, newLanguage stays null and is passed on as null.
        Iterator<String> keysIter = mLanguagesMap.keySet().iterator();
        String newLanguage = null;
        while(keysIter.hasNext()) {
            String key = keysIter.next();
            if (selectedLanguage.equals(mLanguagesMap.get(key).toString())) {
                newLanguage = key;
                break;
            }
        }
        LocaleChangeUtils.broadcastChangeLanguage(currentLanguage, newLanguage);
    }

    private void getLanguagesList() {
        // Clears and refills the existing list from the map values in iteration order; the list
        // object itself is kept, not replaced.
        if (mLanguagesList == null) {
            mLanguagesList = new ArrayList<String>();
        }
        if (!mLanguagesList.isEmpty()) {
            mLanguagesList.clear();
        }
        Iterator<String> keysIter = mLanguagesMap.keySet().iterator();
        while(keysIter.hasNext()) {
            mLanguagesList.add(mLanguagesMap.get(keysIter.next()).toString());
        }
    }

    private int getSelectedLanguageIndex() {
        // Finds the position of the stored language's display name among the map values, ignoring
        // case. Example: keys en, fr, de with fr stored match at the second entry, so 1 is
        // returned. If nothing matches, index reaches the map size and becomes -1.
        if (mLanguageProperty == null || mLanguageProperty.getValue() == null) {
            return NOT_DETERMINED_LOCALIZATION_ITEM_INDEX;
        }
        String selectedLanguage = (String) mLanguagesMap.get(mLanguageProperty.getValue().toString());
        int index = 0;
        for (String key: mLanguagesMap.keySet()) {
            if (mLanguagesMap.get(key).toString().equalsIgnoreCase(selectedLanguage)) {
                break;
            }
            index++;
        }
        if (index >= mLanguagesMap.size()) index = -1;
        return index;
    }

    private void getRegionsList() {
        if (mRegionsList == null) {
            mRegionsList = new ArrayList<String>();
        }

        if (!mRegionsList.isEmpty()) {
            mRegionsList.clear();
        }

        Iterator<String> keysIter = mRegionsMap.keySet().iterator();

        while (keysIter.hasNext()) {
            mRegionsList.add(mRegionsMap.get(keysIter.next()).toString());
        }
    }

    private int getSelectedRegionIndex() {
        // Same search as for languages, but over the filtered region map, so a stored region
        // removed by the filter yields -1.
        if (mRegionProperty != null && mRegionProperty.getValue() != null) {
            String selectedRegion = (String) mRegionsMap.get(mRegionProperty.getValue().toString());
            int index = 0;

            for (String key: mRegionsMap.keySet()) {

                if (mRegionsMap.get(key).toString().equalsIgnoreCase(selectedRegion)) {
                    break;
                }

                index++;
            }

            if (index >= mRegionsMap.size()) index = NOT_DETERMINED_LOCALIZATION_ITEM_INDEX;

            return index;
        }

        return NOT_DETERMINED_LOCALIZATION_ITEM_INDEX;
    }

    private void showRegionActionSheet(Object extra) {
        mRegionRow.setSelected(true);

        ChooseActionSheet.OnSelectedListener listener = new ChooseActionSheet.OnSelectedListener() {
            @Override
            public void onSelected(ChooseActionSheet actionSheet, int itemIndex) {
                // Only the region sheet clears this activity-wide flag, before hiding; the
                // language sheet leaves it as it is.
                TabDarioActivity.sIsShowLocChangeAlertForbidden = false;
                actionSheet.setOnSaveListener(null);
                actionSheet.hide();
                if (itemIndex != NOT_DETERMINED_LOCALIZATION_ITEM_INDEX) {
                    initiateRegionChanging(mRegionsList.get(itemIndex));
                }
            }
        };

        showChooseActionSheet(getStringByKey(("AccountSettingsRegionPopUpTitle")), mRegionsList, getSelectedRegionIndex(), mRegionRow, listener, extra);
    }

    private void initiateRegionChanging(String selectedRegion) {
        if (selectedRegion == null) {
            return;
        }

        // Same reverse lookup as for languages: the first region key whose display name equals the
        // selection, or null when none does, is broadcast with the stored or preferred current
        // region.
        String currentRegion = mRegionProperty != null && mRegionProperty.getValue() != null ? mRegionProperty.getValue().toString() :
                mApp.getPreferences().getUserRegion();
        Iterator<String> keysIter = mRegionsMap.keySet().iterator();
        String newRegion = null;

        while (keysIter.hasNext()) {
            String key = keysIter.next();

            if (selectedRegion.equals(mRegionsMap.get(key).toString())) {
                newRegion = key;
                break;
            }
        }

        LocaleChangeUtils.broadcastChangeRegion(currentRegion, newRegion);
    }

    public void showChooseActionSheet(final String title, final ArrayList<String> entries, final int selectedId, final View selectedView, final ChooseActionSheet.OnSelectedListener onSelectedListener, final Object extra) {

        // Does nothing for a null or empty list.
        if (entries == null || entries.isEmpty()) {
            return;
        }

        clearFocusHideKeyboard();
        ChooseActionSheet actionSheet = (ChooseActionSheet) mContainerActivity.getPopupsController().getActionSheet(DarioActionSheet.CHOOSE);
        // Registers mPanelSlideListener so that sliding the pane closes this sheet.
        mContainerActivity.setOnPanelSlideListener(mPanelSlideListener);

        // The sheet is filled only when the activity calls onReadyToInit; its hide listener then
        // clears the selected state of the row that opened it.
        mContainerActivity.showActionSheet(actionSheet, extra, new BaseActionSheet.InitializeListener() {

            @Override
            public void onReadyToInit(BaseCustomPopup baseCustomPopup) {
                ChooseActionSheet actionSheet = (ChooseActionSheet) baseCustomPopup;
                actionSheet.init(title, entries, selectedId);
                actionSheet.setOnSelectedListener(onSelectedListener);
                actionSheet.setOnHideListener(new BaseCustomPopup.OnHideListener() {
                    @Override
                    public void onHide(BaseCustomPopup actionSheet) {
                        selectedView.setSelected(false);
                    }
                });
            }
        });
    }

    private SlidingPaneLayout.PanelSlideListener mPanelSlideListener = new SlidingPaneLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View view, float v) {
            // Hides the sheet on the first slide event and removes itself, so later slides do
            // nothing until another sheet is shown.
            mContainerActivity.hideActionSheet();
            mContainerActivity.setOnPanelSlideListener(null);
        }

        @Override
        public void onPanelOpened(View view) {

        }

        @Override
        public void onPanelClosed(View view) {

        }
    };

    @Override
    public void applyLocalization(DarioResources resources, ApplyLocalizationReason reason) {
        // The header title is set only while this fragment is visible.
        if (!this.isHidden()) {
            mContainerActivity.mHeader.setTitle(mRes.getString("DarioMenuItemTitleAccountSettings"));
        }

        // The maps must be loaded here, before readData at the end of this method, because the
        // lists and lookups in readData iterate them.
        mLanguagesMap = ((Dario) getActivity().getApplicationContext()).getDarioResources().getOptions("languageList");
        LinkedHashMap<String,Object> preMap = ((Dario) getActivity().getApplicationContext()).getDarioResources().getOptions("regionList");
        ArrayList<String> regions = ((Dario) getActivity().getApplicationContext()).getDarioResources().getStringArray("AccountSettingsAvailableRegions");

        mRegionsMap = filterUnavailableRegionsFromMap(preMap,regions);

        mLocalizationLabelView.setText(resources.getString("SettingsAccountSettingsLocalizationSectionLabel"));

        mPrivacyLabelView.setText(resources.getString("SettingsAccountSettingsPrivacySectionLabel"));

        mSyncButton.setProgressTexts(resources.getString("SettingsAccountSettingsSyncWithServerButtonLabel"),
                resources.getString("SettingsAccountSyncInProgressButtonLabel"));

        mLanguageRow.setInfo(resources.getString("SettingsAccountSettingsChangeLanguageButtonLabel"));

        mRegionRow.setInfo(resources.getString("SettingsAccountSettingsChangeRegionButtonLabel"));

        mPhoneRow.setInfo(resources.getString("PNPhoneNumberTitle"));

        mEmailRow.setInfo(resources.getString("SettingsAccountSettingsEmailLabel"));
        mEmailRow.setValue(this.mApp.getUserEmail());

        mPasswordRow.setInfo(resources.getString("SettingsAccountSettingsPasswordLabel"));

        mLogOutButton.setText(resources.getString("SettingsAccountSettingsLogOutButtonLabel"));

        // Region editing is on when the global flag is true or the DisableRegionChangingSetting
        // resource is not "1". Example: flag false with resource "1" turns it off, while flag
        // false with resource "0" keeps it on.
        boolean isRegionSettingSetToTrue = FlagPropertyUtils.isValueTrue(Dario.getGlobalSettings().getRegionChangeSetting().getValue());
        boolean isRegionSettingLoaded = "1".equals(resources.getString("DisableRegionChangingSetting"));
        boolean isRegionChangingEnabled = isRegionSettingSetToTrue || !isRegionSettingLoaded;
        // A null listener removes any earlier region click handler.
        mRegionRow.setOnClickListener(isRegionChangingEnabled ? mRegionClickListener : null);

        // Runs last, so the stored values are read against the freshly loaded maps.
        readData();
    }

    private HashMap<String, Object> filterUnavailableRegionsFromMap(LinkedHashMap<String, Object> incomingRegions,ArrayList<String> applicableRegions){
        // Keeps only the entries whose key appears in applicableRegions, copying their display
        // values; keys that are in the list but not in the map are ignored. Example: map {US, GB,
        // DE} with list [US, DE, FR] gives {US, DE}.
        HashMap<String, Object> regionsToRemoveFrom = new HashMap<String, Object>();

        for(String key:incomingRegions.keySet()){
            if(applicableRegions.contains(key)){
                regionsToRemoveFrom.put(key,incomingRegions.get(key));
            }
        }

        return regionsToRemoveFrom;
    }

    @Override
    protected Class<?> getMainFragmentClass() {
        // Reports AccountSettingsTransitFragment as the main fragment class to the base fragment.
        return AccountSettingsTransitFragment.class;
    }
}
