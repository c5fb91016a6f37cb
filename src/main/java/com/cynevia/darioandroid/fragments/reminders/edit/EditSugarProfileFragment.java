/*
 * Edit screen for one sugar profile: its name, date range, daily hour range, reminder interval and
 * reminder message. The profile comes from the fragment arguments or from a default instance. Each
 * row writes the user's changes back into that SugarProfileInfo. The header's right control hands
 * the profile to RemindersSettingsFragment, as an update or as a new profile depending on the
 * edit-existing flag; the left control leaves without handing it over. While the name field has
 * focus, a global layout listener hides the remind row when the row falls below the visible area.
 * Sliding is turned off when the header is set up and turned back on when the view is destroyed.
 */
package com.cynevia.darioandroid.fragments.reminders.edit;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.EditTextWithClearButton;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.header.HeaderFragment;
import com.cynevia.darioandroid.fragments.reminders.RemindersTransitFragment;
import com.cynevia.darioandroid.fragments.reminders.main.RemindersSettingsFragment;
import com.cynevia.darioandroid.popups.BaseCustomPopup;
import com.cynevia.darioandroid.popups.actionSheets.BaseActionSheet;
import com.cynevia.darioandroid.popups.controller.types.DarioActionSheet;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EditSugarProfileFragment extends BaseTabFragment {

    public static final String EDIT_EXISTING_INFO_KEY = "edit_existing_info_key";
    public static final String SUGAR_PROFILE_INFO_KEY = "sugar_profile_info_key";

    private SugarProfileEditRow mProfileNameRow;
    private SugarProfileTextRow mDateRangeRow;
    private SugarProfileTextRow mDailyRangeRow;
    private SugarProfileDropDownRow mRemindRow;

    /**
     * Single profile object that every row edits in place, and that is passed on when the user
     * saves.
     */
    private SugarProfileInfo mSugarProfileInfo;
    private IntervalActionSheet mActionSheet;
    /**
     * Follows the name field's focus, not a measured keyboard; the layout listener reads it.
     */
    private boolean mIsKeyboardShown;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    private boolean mIsEditExisting;
    private EditTextWithClearButton reminderEditTextView;
    private TextView reminderTextLabelView;
    /**
     * Holds the edited message text; it is copied into the profile only when the user saves.
     */
    private String reminderMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // With no arguments the screen starts from a default profile, and the edit-existing flag
        // stays false, so saving adds a new profile.
        if(bundle != null){
            mSugarProfileInfo = (SugarProfileInfo) bundle.getSerializable(SUGAR_PROFILE_INFO_KEY);
            mIsEditExisting = bundle.getBoolean(EDIT_EXISTING_INFO_KEY, false);
        }else {
            mSugarProfileInfo = SugarProfileInfo.getDefaultInstance();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.sugar_profile_edit_fragment, null);

        initViews();

        initOnKeyboardEventDetector();

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the listener registered in initOnKeyboardEventDetector, so it no longer fires
        // against the destroyed view.
        mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);

        //enable sliding
        mContainerActivity.getBaseLayout().setSlideAllowed(true);
    }

    private void initOnKeyboardEventDetector() {
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (mIsKeyboardShown) {

                    // The window height minus this fragment's height; subtracting it again from
                    // the window height gives back the fragment's own height.
                    int heightDiff = mRootView.getRootView().getHeight() - mRootView.getHeight();

                    int[] loc = new int[2];
                    mRemindRow.getLocationInWindow(loc);
                    // Amount by which the remind row's top lies below the fragment's height plus a
                    // side padding. With the row at y = 900, a fragment height of 700 and a
                    // padding of 20, n = 180, so the row is hidden.
                    int n = (int) (loc[1] - (mRootView.getRootView().getHeight() - heightDiff) - getResources().getDimension(R.dimen.content_side_padding));
                    mRemindRow.setVisibility(n > 0 ? View.GONE : View.VISIBLE);

                } else {
                    mRemindRow.setVisibility(View.VISIBLE);
                }
            }
        };

        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    private void initViews() {

        mProfileNameRow = (SugarProfileEditRow) mRootView.findViewById(R.id.sugar_profile_name_row);
        mDateRangeRow = (SugarProfileTextRow) mRootView.findViewById(R.id.sugar_profile_date_row);
        mDailyRangeRow = (SugarProfileTextRow) mRootView.findViewById(R.id.sugar_profile_day_row);
        mRemindRow = (SugarProfileDropDownRow) mRootView.findViewById(R.id.sugar_profile_remind_row);

        // A single interval action sheet is shared by the date row and the daily row; each click
        // resets its titles and wheels for its own purpose.
        mActionSheet = (IntervalActionSheet) mContainerActivity.getPopupsController().getActionSheet(DarioActionSheet.INTERVAL);

        reminderTextLabelView = (TextView)mRootView.findViewById(R.id.sugar_profile_reminder_text_title);
        reminderEditTextView = (EditTextWithClearButton)mRootView.findViewById(R.id.sugar_profile_reminder_edit_text);

        // The order matters only in that each row's listeners refer to the others, and all of them
        // are found above before any is set up.
        initProfileRow();

        initDateRow();

        initDailyRow();

        initRemindRow();

        initRemindTextRow();
    }

    private void initRemindTextRow() {
        reminderMessage = mSugarProfileInfo.getMessage();
        // An empty or missing message is replaced by the default and written back, so the profile
        // always carries some text.
        if(TextUtils.isEmpty(reminderMessage)){
            reminderMessage = SugarProfileInfo.getDefaultMessage();
            mSugarProfileInfo.setMessage(reminderMessage);
        }
        reminderEditTextView.setText(reminderMessage);
        reminderEditTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the local copy is updated here; the right header control stores it into the
                // profile.
                reminderMessage = s.toString();
            }
        });
    }

    private void initProfileRow() {
        mProfileNameRow.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString();
                // Each edit updates the header title and the profile name straight away.
                mContainerActivity.mHeader.setTitle(name);
                mSugarProfileInfo.setProfileName(name);
            }
        });

        mProfileNameRow.setValueFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mIsKeyboardShown = hasFocus;

                if (hasFocus) {
                    // Closes the remind drop-down when the name field gains focus, so the open
                    // list and the keyboard are not shown together.
                    mRemindRow.collapseDropDownList();
                }
            }
        });

        mProfileNameRow.setValue(mSugarProfileInfo.getProfileName());
    }

    private void initDateRow() {

        mDateRangeRow.setOnValueFieldClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Hides the keyboard and drops the name field's focus before the sheet opens.
                DarioUtils.hideKeyboard(mContainerActivity);
                mProfileNameRow.clearValueFocus();

                mContainerActivity.showActionSheet(mActionSheet, v, new BaseActionSheet.InitializeListener() {
                    @Override
                    public void onReadyToInit(BaseCustomPopup popup) {

                        mActionSheet.setTitles(getStringByKey("SPDateRangeLabel"), getStringByKey("PPUploadPhotoClose"), getStringByKey("DRCFromLabel"), getStringByKey("DRCToLabel"));

                        // The profile keeps its dates in milliseconds, and the wheels take
                        // Calendar objects.
                        Calendar startDate = Calendar.getInstance();
                        startDate.setTimeInMillis(mSugarProfileInfo.getStartDate());

                        Calendar endDate = Calendar.getInstance();
                        endDate.setTimeInMillis(mSugarProfileInfo.getEndDate());

                        mActionSheet.initDateIntervalWheels(startDate, endDate, new IntervalActionSheet.OnCloseDateListener() {
                            @Override
                            public void onClose(Calendar startDate, Calendar endDate) {
                                // Both the profile and the row's text are updated only when the
                                // sheet is closed.
                                mSugarProfileInfo.setDateInterval(startDate, endDate);
                                mDateRangeRow.setDateInterval(startDate, endDate);
                            }
                        });
                    }
                });
            }
        });

        mDateRangeRow.setDateInterval(mSugarProfileInfo.getStartDate(), mSugarProfileInfo.getEndDate());
    }

    private void initDailyRow() {

        mDailyRangeRow.setOnValueFieldClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                DarioUtils.hideKeyboard(mContainerActivity);
                mProfileNameRow.clearValueFocus();

                mContainerActivity.showActionSheet(mActionSheet, v, new BaseActionSheet.InitializeListener() {
                    @Override
                    public void onReadyToInit(BaseCustomPopup popup) {

                        mActionSheet.setTitles(getStringByKey("RVBetweenLabel"), getStringByKey("PPUploadPhotoClose"), getStringByKey("DRCSStartDateLabel"), getStringByKey("DRCEndDateabel"));

                        // Here the same sheet shows hour wheels, seeded with the profile's daily
                        // start and end hours.
                        mActionSheet.initHourIntervalWheels(
                                mSugarProfileInfo.getDailyStartHour(),
                                mSugarProfileInfo.getDailyEndHour(),
                                new IntervalActionSheet.OnCloseHourListener() {
                                    @Override
                                    public void onClose(int startHour, int endHour) {
                                        mSugarProfileInfo.setDailyInterval(startHour, endHour);
                                        mDailyRangeRow.setHoursInterval(startHour, endHour);
                                    }
                                });
                    }
                });
            }
        });

        mDailyRangeRow.setHoursInterval(mSugarProfileInfo.getDailyStartHour(), mSugarProfileInfo.getDailyEndHour());
    }

    private void initRemindRow() {
        // The profile stores the position in this list, not the hours themselves; index 4 is the
        // 6-hour label and index 5 is the 8-hour entry.
        List<String> values = new ArrayList<String>(8);
        values.add(getStringByKey("SP1hrsLabel"));
        values.add(getStringByKey("SP2hrsLabel"));
        values.add(getStringByKey("SP3hrsLabel"));
        values.add(getStringByKey("SP4hrsLabel"));
        values.add(getStringByKey("SP6hrsLabel"));
        values.add("8 hrs");
        values.add("10 hrs");
        values.add("12 hrs");

        // Rows are built with the first entry selected, then moved to the stored index below.
        mRemindRow.setValues(values, new DropDownView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex) {
                mSugarProfileInfo.setRemindIndex(selectedIndex);
            }
        }, 0);

        mRemindRow.setOnExpandListener(new DropDownView.OnExpandListener() {
            @Override
            public void onExpand() {
                // Opening the list hides the keyboard and clears the name field's focus, as the
                // date and daily rows do.
                DarioUtils.hideKeyboard(mContainerActivity);
                mProfileNameRow.clearValueFocus();
            }
        });

        mRemindRow.setSelectedIndex(mSugarProfileInfo.getRemindIndex());
    }

    @Override
    protected void updateFragmentState() {

        // Left control: closes any open sheet, lets the settings screen refresh, and goes back
        // without handing over the profile.
        HeaderFragment.HeaderControl leftControl = new HeaderFragment.HeaderControl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContainerActivity.hideActionSheet();

                RemindersSettingsFragment remindersSettingsFragment = (RemindersSettingsFragment) mFm.findFragmentByTag(RemindersSettingsFragment.TAG);
                if (remindersSettingsFragment != null) {
                    remindersSettingsFragment.setAllowUpdateUiElements();
                }

                switchToPreviousFragment();
            }
        });

        // Right control: saves the message into the profile and gives the profile to the settings
        // screen, as an update when editing an existing one and as an addition otherwise. If the
        // settings screen is not found, nothing is handed over, but the screen still goes back.
        HeaderFragment.HeaderControl rightControl = new HeaderFragment.HeaderControl(HeaderFragment.HeaderControl.HeaderControlState.ENABLED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContainerActivity.hideActionSheet();

                RemindersSettingsFragment remindersSettingsFragment = (RemindersSettingsFragment) mFm.findFragmentByTag(RemindersSettingsFragment.TAG);
                if (remindersSettingsFragment != null) {
                    mSugarProfileInfo.setMessage(reminderMessage);
                    remindersSettingsFragment.setAllowUpdateUiElements();

                    if(mIsEditExisting){
                        remindersSettingsFragment.updateSugarProfile(mSugarProfileInfo);
                    }else {
                        remindersSettingsFragment.addNewSugarProfile(mSugarProfileInfo);
                    }
                }

                switchToPreviousFragment();
            }
        });

        mContainerActivity.mHeader.showControl(HeaderControlType.EDITING, leftControl, null, rightControl).setTitle(mSugarProfileInfo.getProfileName());

        //disable sliding
        mContainerActivity.getBaseLayout().setSlideAllowed(false);
    }

    /**
     * Hides the keyboard before switching back to the previous child fragment.
     */
    private void switchToPreviousFragment() {
        DarioUtils.hideKeyboard(mContainerActivity);
        mContainerActivity.getScreenSwitchController().showPreviousChildFragment(mFm);
    }

    @Override
    public void applyLocalization(DarioResources mResource, ApplyLocalizationReason reason) {
        mProfileNameRow.setInfo(mResource.getString("SPProfileNameLabel"));
        mDateRangeRow.setInfo(mResource.getString("SPDateRangeLabel"));
        mDailyRangeRow.setInfo(mResource.getString("SPDailyRangeLabel"));
        mRemindRow.setInfo(mResource.getString("SPRemindEveryLabel"));
        reminderTextLabelView.setText(mResource.getString("SPReminderText"));
    }

    @Override
    protected Class<?> getMainFragmentClass() {
        return RemindersTransitFragment.class;
    }

    @Override
    protected FragmentManager initializeFragmentManager() {
        // The parent's child manager is the one in which RemindersSettingsFragment is looked up by
        // its tag.
        return getParentFragment().getChildFragmentManager();
    }
}
