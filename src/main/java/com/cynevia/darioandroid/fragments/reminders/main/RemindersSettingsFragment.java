/*
 * Builds the reminder settings screen, which has a dropdown of measurement-reminder intervals, an
 * insights-notification checkbox and a list of sugar profile rows. Each updateFragmentState call
 * reads reminders and profiles through RemindController, and the view changes go through the base
 * class's executeTaskOnMenuClosed. Profile rows are rebuilt from scratch on every read and removed
 * again on pause or when the edit screen opens. Creating or editing a profile opens
 * EditSugarProfileFragment with a Bundle, and the results come back through addNewSugarProfile and
 * updateSugarProfile. updateSugarProfile depends on mSugarProfileEvent, which is set only when an
 * existing row is opened for editing.
 */
package com.cynevia.darioandroid.fragments.reminders.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.database.event.DarioEventSugarProfile;
import com.cynevia.darioandroid.fragments.base.BaseFragmentWithDelayedTasks;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.fragments.reminders.RemindersTransitFragment;
import com.cynevia.darioandroid.fragments.reminders.edit.EditSugarProfileFragment;
import com.cynevia.darioandroid.fragments.reminders.edit.SugarProfileInfo;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.InsightsHelper;
import com.cynevia.darioandroid.utils.ReminderUtils;
import com.cynevia.darioandroid.utils.disabler.ToolStateUpdater;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RemindersSettingsFragment extends BaseFragmentWithDelayedTasks {

    public static final String TAG = ScreenSwitchController.getFragmentTag(RemindersSettingsFragment.class);
    /**
     * Minimum time in milliseconds from the start of readData until profile rows are drawn. If the
     * data arrives after 100 ms, the rows are drawn 250 ms later; if it arrives after 400 ms, they
     * are drawn at once.
     */
    private static final int SUGAR_PROFILES_INIT_OFFSET = 350;

    private TextView mRemindMeInTitle;
    private View mInsightsRowView;
    private TextView mInsightsTitle;
    private TextView mSugarProfilesTitle;
    private ReminderDropDownView mReminderDropDownView;
    private ScrollView mSugarProfileScrollView;
    private LinearLayout mSugarProfilesContainer;
    private List<DarioEventSugarProfile> mSugarProfiles;
    private RemindController mRemindController;

    /**
     * Position in the seven-entry dropdown, where 0 is the off entry. It is the initial selection
     * passed to setItems, and it is updated both by user choice and by updateRemindersView.
     */
    private int mCurrentReminderIndex;

    /**
     * Event of the profile last opened through switchToEditSugarProfile. While it is null,
     * updateSugarProfile does nothing.
     */
    private DarioEventSugarProfile mSugarProfileEvent;

    private final ToolStateUpdater mToolStateUpdater = new ToolStateUpdater("DisableInsightsController") {
        @Override
        public void onUpdateState(boolean isEnabled) {
            // Guards against a state callback arriving when no view has been inflated.
            if (mInsightsRowView != null) {
                mInsightsRowView.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.reminders_sugar_profiles_fragment, null);
        // Returning true consumes every touch that reaches the root, so it is not handled further.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        initViews();
        initRemindController();
        // Register first, then checkInitialState, so the insights row gets its visibility right
        // away instead of waiting for the next state change. onDestroyView unregisters it.
        mContainerActivity.getToolDisableController().addToolStateUpdater(mToolStateUpdater);
        mToolStateUpdater.checkInitialState();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        setMenuClosed(false);
        super.onDestroyView();
        // Mirrors the registration in onCreateView, so the updater stops touching this fragment's
        // views once they are gone.
        mContainerActivity.getToolDisableController().removeToolStateUpdater(mToolStateUpdater);
    }

    private void initViews() {
        mSugarProfileScrollView = (ScrollView) mRootView.findViewById(R.id.sugar_profiles_scroll_view);
        mSugarProfilesContainer = (LinearLayout) mSugarProfileScrollView.findViewById(R.id.ll_sugar_profiles_container);
        mRemindMeInTitle = (TextView) mRootView.findViewById(R.id.remind_me_in_title);
        mInsightsRowView = mRootView.findViewById(R.id.reminders_insights_row);
        mInsightsTitle = (TextView) mInsightsRowView.findViewById(R.id.show_insights_title);
        mSugarProfilesTitle = (TextView) mRootView.findViewById(R.id.sugar_profile_title);
        // Bind Click events
        mRootView.findViewById(R.id.add_sugar_profile_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToCreateNewSugarProfileFragment();
            }
        });

        mReminderDropDownView = (ReminderDropDownView) mRootView.findViewById(R.id.reminder_drop_down_view);

        // Order matters: the list position is the index given to saveReminders and to
        // setSelectedIndex. updateRemindersView maps stored reminders only onto indices 0 to 4.
        mReminderDropDownView.setItems(new ArrayList<String>(7) {{
            add(getStringByKey("RVOffLabel"));
            add(getStringByKey("AER1dot0HoursLabel"));
            add(getStringByKey("AER1dot5HoursLabel"));
            add(getStringByKey("AER2dot0HoursLabel"));
            add(getStringByKey("AER2dot5HoursLabel"));
            add(getStringByKey("AER4dot0HoursLabel"));
            add(getStringByKey("AER6dot0HoursLabel"));
        }}, new ReminderDropDownView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final int index) {
                // Stored before saving so that later selection refreshes keep the user's choice.
                mCurrentReminderIndex = index;
                mRemindController.saveReminders(getDBAdapter(), index);
            }
        }, mCurrentReminderIndex);


        mRootView.findViewById(R.id.remind_me_in_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Top-aligned popup with localized title, body text and close-button label.
                mContainerActivity.getPopupsController().showTopAlignedPopup(
                        getStringByKey("RVMeasurementReminderInfoTitle"),
                        getStringByKey("RVMeasurementReminderInfoText"),
                        getStringByKey("QDECloseTitle")
                );
            }
        });

        initInsightsReminder();
    }

    private void initInsightsReminder() {
        CheckBox mInsightsCheckBox = (CheckBox) mRootView.findViewById(R.id.insights_check_box);
        // The stored state is set before the listener is attached, so this initial setChecked does
        // not write the value back through setInsightsReminderEnabled.
        mInsightsCheckBox.setChecked(InsightsHelper.isInsightsReminderEnabled());
        mInsightsCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                InsightsHelper.setInsightsReminderEnabled(isChecked);
            }
        });
    }

    private void initRemindController() {
        // The menu-closed flag starts as the opposite of whether the base layout is open.
        setMenuClosed(!mContainerActivity.getBaseLayout().isOpen());
        mRemindController = new RemindController(Dario.getInstance());
    }

    private void readData() {
        // No read while hidden; the rows and selection stay as they were.
        if (isHidden()) {
            return;
        }
        // Start time used to work out how long to delay drawing the profile rows.
        final long initTime = System.currentTimeMillis();
        mRemindController.readData(getDBAdapter(), new RemindController.OnDataReadyListener() {
            @Override
            public void onDataReady(List<DarioReminderBase> reminders, List<DarioEventSugarProfile> sugarProfiles) {
                updateRemindersView(reminders);
                // Kept in a field because the runnables below read mSugarProfiles when they run,
                // so they draw the latest list assigned here.
                mSugarProfiles = sugarProfiles;
                long timeDiff = System.currentTimeMillis() - initTime;
                // Pads the wait up to SUGAR_PROFILES_INIT_OFFSET. For example, with timeDiff 120
                // the post delay is 230 ms; at 350 or more the rows are queued directly.
                if (timeDiff < SUGAR_PROFILES_INIT_OFFSET) {
                    mRootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            executeTaskOnMenuClosed(new Runnable() {
                                @Override
                                public void run() {
                                    updateSugarProfilesView(mSugarProfiles);
                                }
                            });
                        }
                    }, SUGAR_PROFILES_INIT_OFFSET - timeDiff);
                } else {
                    executeTaskOnMenuClosed(new Runnable() {
                        @Override
                        public void run() {
                            updateSugarProfilesView(mSugarProfiles);
                        }
                    });
                }
            }
        });
    }

    private void updateRemindersView(List<DarioReminderBase> sugarProfiles) {
        // With no stored reminders the dropdown shows index 0, the off entry.
        if (sugarProfiles == null || sugarProfiles.isEmpty()) {
            mCurrentReminderIndex = 0;
        } else {
            // Only the first reminder decides the index. BEFORE_MEAL_10 metadata gives 1, _15
            // gives 2, _20 gives 3, _25 gives 4, and anything else gives 0.
            DarioReminderBase dario = sugarProfiles.get(0);
            mCurrentReminderIndex =
                    (EBeforMealReminderType.BEFORE_MEAL_10.getMetadata()).equals(dario) ? 1 :
                            ((EBeforMealReminderType.BEFORE_MEAL_15.getMetadata()).equals(dario)) ? 2 :
                                    ((EBeforMealReminderType.BEFORE_MEAL_20.getMetadata()).equals(dario)) ? 3 :
                                            ((EBeforMealReminderType.BEFORE_MEAL_25.getMetadata()).equals(dario)) ? 4 : 0;
        }

        // The selection change is deferred through executeTaskOnMenuClosed, like the profile row
        // drawing.
        executeTaskOnMenuClosed(new Runnable() {
            @Override
            public void run() {
                mReminderDropDownView.setSelectedIndex(mCurrentReminderIndex);
            }
        });

    }

    private void updateSugarProfilesView(List<DarioEventSugarProfile> sugarProfiles) {
        // Old rows are removed first so that a repeated read does not duplicate them. A null or
        // empty list therefore leaves the container empty.
        if (mSugarProfilesContainer.getChildCount() > 0) {
            mSugarProfilesContainer.removeAllViews();
        }
        if (sugarProfiles == null || sugarProfiles.isEmpty()) {
            return;
        }
        for (DarioEventSugarProfile sugarProfileEvent : sugarProfiles) {
            // Each event becomes a SugarProfileInfo, and rows are appended in list order.
            addSugarProfileRowItem(SugarProfileInfo.getInstance(sugarProfileEvent));

        }
    }

    private void addSugarProfileRowItem(SugarProfileInfo sugarProfileInfo) {
        final SugarProfileItem sugarProfileItem = new SugarProfileItem(mContainerActivity);
        sugarProfileItem.setSugarProfileInfo(sugarProfileInfo);
        LinearLayout.LayoutParams lpSugarProfileItem = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margin dimension is truncated to whole pixels.
        int offset = (int) getResources().getDimension(R.dimen.reminder_fragment_sugar_profile_item_margin_left);
        lpSugarProfileItem.leftMargin = offset;
        mSugarProfilesContainer.addView(sugarProfileItem, lpSugarProfileItem);
        // showItem is posted so it runs after addView has queued the item's layout. Once its
        // transformation is applied, the scroll view jumps to the bottom so the newest row is
        // visible.
        sugarProfileItem.post(new Runnable() {
            @Override
            public void run() {
                sugarProfileItem.showItem(new SugarProfileItem.OnItemShowListener() {
                    @Override
                    public void onTransformationApplied() {
                        mSugarProfileScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });
        sugarProfileItem.setSugarProfileEditListener(new SugarProfileItem.OnSugarProfileEditListener() {
            @Override
            public void onStateChange(boolean isEnabled, SugarProfileInfo sugarProfileInfo) {
                // Saving needs the backing event; info without one is ignored.
                DarioEventSugarProfile event = sugarProfileInfo.getEvent();
                if (event != null) {
                    event.setState(isEnabled);
                    ReminderUtils.saveSugarProfile(mApp, event);
                }
            }

            @Override
            public void onDelete() {
                // Uses the info the row holds at delete time, not the one passed to
                // addSugarProfileRowItem.
                mRemindController.deleteSugarProfile(getDBAdapter(), sugarProfileItem.getSugarProfileInfo().getEvent());
            }

            @Override
            public void onItemClick(SugarProfileInfo sugarProfileInfo) {
                switchToEditSugarProfile(sugarProfileInfo);
            }
        });
    }

    @Override
    protected void updateFragmentState() {
        // Shows the left slide control, refreshes the localized labels, then reloads data, so
        // every state update redraws the dropdown selection and the rows.
        mContainerActivity.mHeader.showControl(HeaderControlType.LEFT_SLIDE_CONTROL, null, null, null);
        mRemindMeInTitle.setText(getStringByKey("RVMeasurementReminder"));
        mInsightsTitle.setText(getStringByKey("RVMeasurementReminderShowInsightsNotifications"));
        mSugarProfilesTitle.setText(getStringByKey("RVSugarProfileLabel"));
        readData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Rows are dropped on pause; the next readData rebuilds them through
        // updateSugarProfilesView.
        if (mSugarProfilesContainer != null && mSugarProfilesContainer.getChildCount() > 0) {
            mSugarProfilesContainer.removeAllViews();
        }
    }

    @Override
    public void applyLocalization(DarioResources source, ApplyLocalizationReason reason) {
        if (!isHidden()) {
            // The header title is only changed while this fragment is visible.
            mContainerActivity.mHeader.setTitle(source.getString("AERMainTitle"));
        }
    }

    public void setAllowUpdateUiElements() {
        // Public hook that marks the menu as closed.
        setMenuClosed(true);
    }

    public void addNewSugarProfile(SugarProfileInfo sugarProfileInfo) {
        // Creation is delegated to the controller; this method does not redraw the rows itself.
        mRemindController.addNewSugarProfile(sugarProfileInfo);
    }

    public void updateSugarProfile(SugarProfileInfo sugarProfileInfo) {
        // Applies only after switchToEditSugarProfile has recorded an existing event; calls made
        // without one are dropped.
        if (mSugarProfileEvent != null) {
            mRemindController.updateSugarProfile(mSugarProfileEvent, sugarProfileInfo);
        }
    }

    private void switchToCreateNewSugarProfileFragment() {
        // The default profile spans from now to the same time tomorrow. Its name is the localized
        // label plus a two-digit number one past the current row count, so with 2 rows it ends in
        // 03.
        Calendar calendar = Calendar.getInstance();
        Date from = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date to = calendar.getTime();
        SugarProfileInfo sugarProfileInfo = SugarProfileInfo.getInstance(
                String.format(getStringByKey("SPDefaultProfileName") + " %02d", mSugarProfilesContainer.getChildCount() + 1),
                0,
                new int[]{10, 14},
                new long[]{from.getTime(), to.getTime()}
        );
        Bundle arguments = new Bundle();
        arguments.putSerializable("sugar_profile_info_key", sugarProfileInfo);
        arguments.putBoolean("edit_existing_info_key", false);
        switchToEditSugarProfileFragment(arguments);

    }

    private void switchToEditSugarProfile(SugarProfileInfo sugarProfileInfo) {
        // Remembered so that updateSugarProfile knows which stored event to change when the edit
        // returns.
        mSugarProfileEvent = sugarProfileInfo.getEvent();
        Bundle arguments = new Bundle();
        arguments.putSerializable("sugar_profile_info_key", sugarProfileInfo);
        arguments.putBoolean("edit_existing_info_key", true);
        switchToEditSugarProfileFragment(arguments);
    }

    private void switchToEditSugarProfileFragment(Bundle arguments) {
        // The edit screen is switched in through mFm. After the animation duration the rows are
        // cleared, so the list stays empty until the next readData rebuilds it.
        mContainerActivity.getScreenSwitchController().switchChildFragment(EditSugarProfileFragment.class, arguments, mFm);
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSugarProfilesContainer.getChildCount() > 0) {
                    mSugarProfilesContainer.removeAllViews();
                }
            }
        }, getResources().getInteger(R.integer.animation_duration));
    }

    @Override
    protected Class<?> getMainFragmentClass() {
        // RemindersTransitFragment is what this fragment reports to the base class as its main
        // fragment class.
        return RemindersTransitFragment.class;
    }

    @Override
    protected FragmentManager initializeFragmentManager() {
        // Child fragments are managed by the parent fragment's child manager, so this fragment
        // needs a parent fragment.
        return getParentFragment().getChildFragmentManager();
    }

    @Override
    public void onDestroy() {
        // The null check covers destruction before onCreateView has created the controller. Its
        // pending tasks are cleared before the base class is destroyed.
        if (mRemindController != null) {
            mRemindController.clearTasks();
        }
        super.onDestroy();
    }

}
