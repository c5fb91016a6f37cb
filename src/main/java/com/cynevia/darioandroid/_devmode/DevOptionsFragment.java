/*
 * Builds a developer and test screen inside the tabbed container. onCreateView inflates the
 * layout, caches the user activation repo and the preferences, and then binds each
 * DevOptionsItemView row to one GlobalSettings entry through that row's save and default buttons.
 * Plain buttons fire one-off test actions: locale update checks, clearing reminder state, popups,
 * URI actions, and starting the what's-new and tutorial activities. updateFragmentState reloads
 * the glucometer, region, tech mode and activation rows from their current sources. The init
 * methods depend on mRootView being inflated first, because each of them looks up its row by id.
 */
package com.cynevia.darioandroid._devmode;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid._devmode.setting.GlobalSettings;
import com.cynevia.darioandroid._devmode.view.DevOptionsItemView;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.measurement.MeasurementFragment;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.inapp.popup.tool.InAppUtils;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.tutorial.TutorialActivity;
import com.cynevia.darioandroid.uri.DarioUri;
import com.cynevia.darioandroid.uri.components.path.UriAlertPath;
import com.cynevia.darioandroid.usage_reminders.model.UsageReminderModel;
import com.cynevia.darioandroid.user.activation.UserActivationRepo;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.whatsnew.WhatsNewActivity;

public class DevOptionsFragment extends BaseTabFragment {
    /**
     * Derived from the class through ScreenSwitchController, so screen switching can find this
     * fragment by the same tag it was added with.
     */
    public static final String TAG = ScreenSwitchController.getFragmentTag(DevOptionsFragment.class);
    /**
     * Read once when the fragment is constructed. Some listeners use this field and others call
     * Dario.getGlobalSettings() again.
     */
    private GlobalSettings settings = Dario.getGlobalSettings();
    private DevOptionsItemView minGlucometerVersionItem;
    private DevOptionsItemView changeRegionItem;
    private DevOptionsItemView techModeItem;
    private DevOptionsItemView deactivateUserItem;
    /**
     * Receives focus after a save or default click, so the edited row's input stops being focused.
     */
    private View focusView;
    private UserActivationRepo userActivationRepo;
    private DevOptionsItemView membership;

    private DarioPreferences mDarioPreferences;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container is not used to resolve the root view's layout
        // parameters.
        mRootView = inflater.inflate(R.layout.dev_options_fragment, null);
        focusView = mRootView.findViewById(R.id.dev_setting_cheat_focus_view);
        // Fetched before the init calls because initDeactivateUserItem reads the activation state
        // at once. mDarioPreferences is only used later, by the clean-preferences button.
        userActivationRepo = Dario.getInstance().getAppComponent().getUserStateManager().getUserComponent().getUserActivationRepo();
        mDarioPreferences = Dario.getInstance().getPreferences();


        // Each init stores its row in a field that updateFragmentState later writes to, so these
        // calls must finish before the fragment state is updated.
        initMinGlucometerVersionItem();
        initChangeRegionItem();
        initMembershipItem();
        initTechModeItem();
        initDisableButton();
        initDeactivateUserItem();
        initCleanPrefButton(mRootView.findViewById(R.id.clean_preferences));

        mRootView.findViewById(R.id.dev_setting_test_remote_file_update).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DarioResources res = Dario.getRes();
                        // Dario.getRes() may return null, and then the click does nothing.
                        if (res != null) {
                            res.checkLocaleUpdates();
                        }
                    }
                }
        );

        mRootView.findViewById(R.id.dev_setting_test_clear_reminder_state).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UsageReminderModel.clearAll();
                    }
                }
        );

        mRootView.findViewById(R.id.dev_setting_show_lorvivel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContainerActivity.getPopupsController().showLorvivelPopup();
            }
        });

        mRootView.findViewById(R.id.dev_setting_show_check_up_call_button).setOnClickListener(view -> {
            // Builds a URI from the checkup alert path with the other two arguments null, and
            // hands it to the app's URI manager to run.
            DarioUri uri = DarioUri.createInstance(null, UriAlertPath.CHECKUP, null);
            Dario.getUriManager().performAction(uri);
        });


        mRootView.findViewById(R.id.dev_setting_show_inapp_popup_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // InAppUtils supplies the URI, and the URI manager runs it the same way as
                        // the checkup button.
                        DarioUri uri = InAppUtils.createInAppFromUri();
                        Dario.getUriManager().performAction(uri);
                    }
                }
        );

        // Testing /rateus
        mRootView.findViewById(R.id.dev_setting_show_rate_us_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mContainerActivity.getPopupsController().showRatePopup();
                    }
                }
        );

        // Testing /whatsnew
        mRootView.findViewById(R.id.dev_setting_show_whats_new_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent whatsNewIntent = new Intent(getContext(), WhatsNewActivity.class);
                        startActivity(whatsNewIntent);
                    }
                }
        );

        // Testing tutorial fragment
        mRootView.findViewById(R.id.dev_setting_show_tutorial_button).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The measurement tab is selected before the tutorial activity starts, so that
                    // tab is the one underneath when the tutorial opens.
                    mContainerActivity.switchMenuFragment(MeasurementFragment.TAG, true);

                    Intent tutorialIntent = new Intent(getContext(), TutorialActivity.class);
                    startActivity(tutorialIntent);
                }
            }
        );

        return mRootView;
    }

    /**
     * Unlike the other init methods, this one receives its view from the caller instead of looking
     * it up itself.
     */
    private void initCleanPrefButton(View button){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Which preference entries are cleared and which survive is decided inside
                // DarioPreferences.
                mDarioPreferences.clearPreferencesNotLoginForDebug();
            }
        });
    }

    /**
     * Sets listener for disable button, which turns dev mode off, resets GlobalSettings
     * to default values, disables Dev Mode button in settings and triggers switch to main screen
     */
    private void initDisableButton() {
        mRootView.findViewById(R.id.dev_setting_disable_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // devModeEnabled is static, so every reader in this process sees it off. Nothing
                // on this screen sets it back, which is why the toast asks for a restart.
                GlobalSettings.devModeEnabled = false;
                //reset all to defaults
                Dario.getGlobalSettings().resetToDefaults();
                // disable Dev Mode button
                mContainerActivity.setDevMenuItemEnabled(false);
                // switch to main screen
                mContainerActivity.swapToMainScreen();
                // show info
                Toast.makeText(mContainerActivity, "All dev options were reset to default\n" +
                        "hints and other dev tools were disabled (normal user mode is turned on)\n" +
                        "kill app and restart to enable dev options", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void clearFocus() {
        // Hides the soft keyboard before moving focus, so an open editor does not stay on screen
        // after a save.
        DarioUtils.hideKeyboardClearFocus(mContainerActivity);
        focusView.requestFocus();
    }

    /**
     * Save parses the row text as an int with Integer.parseInt, so empty text, whitespace or a
     * value beyond int range (for example "99999999999") throws. In that case the setting is reset
     * and its default is written back into the row. "12" stores 12 unchanged, with no clamping,
     * and the row is not rewritten on success.
     */
    private void initMinGlucometerVersionItem() {
        minGlucometerVersionItem = mRootView.findViewById(R.id.dev_setting_glucometer_version);
        minGlucometerVersionItem.setTitle("Glucometer min version (battery popup)");
        minGlucometerVersionItem.setSaveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearFocus();
                String bgString = minGlucometerVersionItem.getValue();
                int bgVersion;

                try {
                    bgVersion = Integer.parseInt(bgString);
                } catch (NumberFormatException ex) {
                    Toast.makeText(mContainerActivity, "wrong value", Toast.LENGTH_SHORT).show();
                    settings.getMinGlucometerVersionSetting().resetToDefault();
                    minGlucometerVersionItem.setValue(settings.getMinGlucometerVersionSetting().getValue());
                    return;
                }

                settings.getMinGlucometerVersionSetting().setValue(bgVersion);
            }
        });
        minGlucometerVersionItem.setDefaultButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearFocus();
                settings.getMinGlucometerVersionSetting().resetToDefault();
                minGlucometerVersionItem.setValue(settings.getMinGlucometerVersionSetting().getValue());
            }
        });
    }

    /**
     * Keeps the row and the global user-deactivation setting equal. The value passed in comes from
     * isUserActive, so true here means the user is active.
     */
    private void setDeactivateUserItem(boolean deactivateUser) {
        deactivateUserItem.setValue(deactivateUser);
        Dario.getGlobalSettings().getUserDeactivationSettings().setValue(deactivateUser);
    }

    private void initDeactivateUserItem() {
        deactivateUserItem = mRootView.findViewById(R.id.dev_deactivate_user);
        setDeactivateUserItem(userActivationRepo.isUserActive());
        // The row works as a toggle: its save button flips the stored value instead of reading
        // typed text.
        deactivateUserItem.setValueEnabled(false);
        deactivateUserItem.setTitle("user activated");
        deactivateUserItem.setSaveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Negates the stored setting and writes the result to both the row and the
                // setting, then acts on the repo. For example, true (active) becomes false, and
                // deactivateUser is called. getValue() is cast to boolean, so the setting must
                // hold a Boolean.
                setDeactivateUserItem(!(boolean) settings.getUserDeactivationSettings().getValue());
                if ((boolean) settings.getUserDeactivationSettings().getValue()) {
                    userActivationRepo.activateUser();
                } else {
                    userActivationRepo.deactivateUser();
                }
            }
        });
        deactivateUserItem.setDefaultButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearFocus();
                // Resets only the setting and the row. The repo is not called, so the real
                // activation state stays as it was, and updateFragmentState shows the repo's value
                // again.
                settings.getUserDeactivationSettings().resetToDefault();
                deactivateUserItem.setValue(settings.getUserDeactivationSettings().getDefaultValue());
            }
        });
    }

    /**
     * The row starts at false each time the view is created, whatever the stored membership
     * setting holds.
     */
    private void initMembershipItem() {
        membership = mRootView.findViewById(R.id.dev_membership);
        membership.setTitle("membershipOpen");
        membership.setValue(false);
        membership.setValueEnabled(false);
        Dario.getGlobalSettings().getUserDeactivationSettings().setValue(false);
        membership.setSaveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Negates the stored setting rather than the row's display, then pushes the new
                // value to the row, the global setting and the user's membership control, so all
                // three agree after a save.
                boolean isMembershipOpen = !(boolean) settings.getIsMembershipOpenToAllSetting().getValue();
                membership.setValue(isMembershipOpen);
                Dario.getGlobalSettings().getIsMembershipOpenToAllSetting().setValue(isMembershipOpen);
                Dario.getInstance().getAppComponent().getUserStateManager().getUserComponent().getUserMembershipControl().setMembershipOpenToAllInDev(isMembershipOpen);
            }
        });
        membership.setDefaultButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearFocus();
                // Resets the setting and the row, but setMembershipOpenToAllInDev is not called
                // here, so the membership control keeps its last value.
                settings.getIsMembershipOpenToAllSetting().resetToDefault();
                membership.setValue(settings.getIsMembershipOpenToAllSetting().getDefaultValue());
            }
        });
    }

    /**
     * Save parses an int and clamps only the upper bound: "5" becomes 1, "0" stays 0, and "-3"
     * stays -3. On a parse failure the setting is reset, but the row keeps the bad text until the
     * default button or updateFragmentState rewrites it.
     */
    private void initChangeRegionItem() {
        changeRegionItem = mRootView.findViewById(R.id.dev_setting_change_region);
        changeRegionItem.setTitle("Allow change region");
        changeRegionItem.setSaveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearFocus();
                String changeRegionString = changeRegionItem.getValue();
                int canChange;

                try {
                    canChange = Integer.parseInt(changeRegionString);
                    if (canChange > 1) {
                        canChange = 1;
                    }
                } catch (NumberFormatException ex) {
                    Toast.makeText(mContainerActivity, "wrong value", Toast.LENGTH_SHORT).show();
                    settings.getRegionChangeSetting().resetToDefault();
                    return;
                }

                // The row echoes the stored value, so a clamped entry such as 5 shows as 1 after
                // saving.
                settings.getRegionChangeSetting().setValue(canChange);
                changeRegionItem.setValue(settings.getRegionChangeSetting().getValue());
            }
        });

        changeRegionItem.setDefaultButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearFocus();
                settings.getRegionChangeSetting().resetToDefault();
                changeRegionItem.setValue(settings.getRegionChangeSetting().getValue());
            }
        });
    }

    /**
     * Same parse-and-clamp flow as the region row, with an upper bound of 2: "7" is stored and
     * shown as 2, while a non-number resets the setting to its default.
     */
    private void initTechModeItem() {
        techModeItem = mRootView.findViewById(R.id.dev_setting_tech_mode);
        techModeItem.setTitle("Tech mode");
        techModeItem.setSaveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearFocus();
                String techModeString = techModeItem.getValue();
                int techMode;

                try {
                    techMode = Integer.parseInt(techModeString);
                    if (techMode > 2) {
                        techMode = 2;
                    }
                } catch (NumberFormatException ex) {
                    Toast.makeText(mContainerActivity, "wrong value", Toast.LENGTH_SHORT).show();
                    settings.getTechModeSetting().resetToDefault();
                    return;
                }

                settings.getTechModeSetting().setValue(techMode);
                techModeItem.setValue(settings.getTechModeSetting().getValue());
            }
        });

        techModeItem.setDefaultButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearFocus();
                settings.getTechModeSetting().resetToDefault();
                techModeItem.setValue(settings.getTechModeSetting().getValue());
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Adds nothing to the base class. The row fields keep their views until onCreateView runs
        // again.
        super.onDestroyView();
    }

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
        // The header belongs to the container activity, so a hidden instance leaves it alone. The
        // title is a fixed string and is not read from res.
        if (!isHidden()) {
            mContainerActivity.mHeader.setTitle("Dev/test options");
        }
    }

    @Override
    protected void updateFragmentState() {
        // Shows the left slide control with null for the three remaining arguments.
        mContainerActivity.mHeader.showControl(HeaderControlType.LEFT_SLIDE_CONTROL, null, null, null);

        // Glucometer, region and tech mode rows are read from the global settings, but the
        // activation row reads the repo, because the repo holds the real state. The membership row
        // is not refreshed here.
        minGlucometerVersionItem.setValue(Dario.getGlobalSettings().getMinGlucometerVersionSetting().getValue());
        changeRegionItem.setValue(Dario.getGlobalSettings().getRegionChangeSetting().getValue());
        techModeItem.setValue(Dario.getGlobalSettings().getTechModeSetting().getValue());
        deactivateUserItem.setValue(userActivationRepo.isUserActive());
    }

    @Override
    public boolean isHideable() {
        // Returns true unconditionally, so this screen always reports itself as hideable to the
        // base class.
        return true;
    }

}
