package com.cynevia.darioandroid.fragments.entry;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Resources;
import android.location.LocationListener;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.cynevia.darioandroid.BL.ValueObject3version.DarioFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.custom.ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint;
import com.cynevia.darioandroid.custom.FontEditText;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.FloatRuleAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.WheelViewAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.OnWheelChangedListener;
import com.cynevia.darioandroid.custom.LeftSlidableItemView;
import com.cynevia.darioandroid.custom.MultiButtonSwitcher;
import com.cynevia.darioandroid.custom.TagsButtonSwitcher;
import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;
import com.cynevia.darioandroid.custom.simpleRows3.PersonalProfileTextRowWithDropDown;
import com.cynevia.darioandroid.custom.simpleRows3.TextRowWithDropDown;
import com.cynevia.darioandroid.custom.simpleRows3.dataEntry.ExtendedDataEntryValueObjectRowWithDropDown;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.fragments.base.BaseFragmentWithDelayedTasks;
import com.cynevia.darioandroid.fragments.entry.insulin.DataEntryInsulinController;
import com.cynevia.darioandroid.fragments.entry.weight.DataEntryWeightController;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.RunKeeperSyncDataManager;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.statistics.StatisticsPeriod;
import com.cynevia.darioandroid.statistics.TimeBasedMeasurementStatistics;
import com.cynevia.darioandroid.statistics.calculation.StatisticsCalculation;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.MathUtils;
import com.cynevia.darioandroid.utils.UpdateListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DataEntryFragment extends BaseFragmentWithDelayedTasks implements RunKeeperSyncDataManager.RunKeeperFitnessActivitiesFetchListener, LocationListener, UpdateListener<MembershipModel> {

    private LinkedHashMap<String, LinkedHashMap<String, Object>> mMealTags;
    private LinkedHashMap<String, LinkedHashMap<String, Object>> mMoodTags;
    private LinkedHashMap<String, LinkedHashMap<String, Object>> mGeneralTags;

    private FrameLayout mSubTagsLayout;

    private TagsButtonSwitcher mMealTagsSubButtonSwitcher;
    private TagsButtonSwitcher mMoodTagsSubButtonSwitcher;
    private TagsButtonSwitcher mGeneralTagsSubButtonSwitcher;

    private FrameLayout mNotesLayout;
    private FontEditText mNotesEditText;
    private LinearLayout mTagsListLayout;
    private ImageView mNotesClear;
    private ArrayList<String> mTagsList;
    private View mNotesTagSeparator;
    private TextView mNotesTag;
    private String mNoteTitle;
    private LinearLayout mAllTagsSectionLayout;
    private View mAllTagsSection;
    private View mGlucoseValueLayout;

    private ValueObject mGlucoseValueObject;

    private boolean fromGlucometer;
    private boolean generalFromGlucometer;

    private View addGlucoseButtonsContainer;
    private ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint mBurntCalories;
    private ExtendedDataEntryValueObjectRowWithDropDown mCarbs;
    private LinearLayout mGlucoseDropDownContainer;
    private TextView mGlucoseInfoTextView;
    private AbstractWheel mGlucoseRule;
    private LeftSlidableItemView mGlucoseSlidableItemView;
    private DarioInputValueView mGlucoseValueView;
    private DataEntryInsulinController mInsulinController;
    private PersonalProfileTextRowWithDropDown mTags;
    private MultiButtonSwitcher mTagsButtonSwitcher;
    private DataEntryWeightController weightController;

    /**
     * Groups are searched in the order meal, mood, general, and the first match wins. Returns null
     * when the key is in none. All three maps must already be set.
     */
    private LinkedHashMap<String, Object> getItem(String item) {
        LinkedHashMap<String, Object> map = mMealTags.get(item);
        if (map != null) {
            return map;
        }

        map = mMoodTags.get(item);
        if (map != null) {
            return map;
        }

        map = mGeneralTags.get(item);
        if (map != null) {
            return map;
        }

        return null;
    }
    private DataChecker mDataChecker;
    /**
     * mTags, mAllTagsSection and the other rows it touches must already be assigned, because they
     * are used directly without null checks.
     */
    private void initTags(LayoutInflater inflater) {

        mTags.setImageResource(R.drawable.tags);
        mTags.setValue("");

        mTagsButtonSwitcher = new MultiButtonSwitcher(getActivity());
        mTagsButtonSwitcher.setOldStyle(true);
        // There are four buttons, matching cases 0 to 3 below: meal, mood, general and notes.
        mTagsButtonSwitcher.setButtonsCount(4);
        // Since the switcher cannot be deselected, the empty onMultiButtonDeselect is never
        // needed.
        mTagsButtonSwitcher.setDeselectable(false);

        mTagsButtonSwitcher.setOnMultiButtonClickListener(new MultiButtonSwitcher.OnMultiButtonSelectListener() {
            @Override
            public void onMultiButtonSelect(int index) {
                // The container holds a single panel at a time, so the previous one is removed
                // before the selected one is added.
                mSubTagsLayout.removeAllViews();
                switch (index) {
                    case 0:
                        mSubTagsLayout.addView(mMealTagsSubButtonSwitcher);
                        break;
                    case 1:
                        mSubTagsLayout.addView(mMoodTagsSubButtonSwitcher);
                        break;
                    case 2:
                        mSubTagsLayout.addView(mGeneralTagsSubButtonSwitcher);
                        break;
                    case 3:

                        // mNotesLayout is created further down in this method, and this runs only
                        // on a later click, after it exists.
                        mSubTagsLayout.addView(mNotesLayout);
                        break;
                }
            }

            @Override
            public void onMultiButtonDeselect() {
            }
        });

        mTags.addViewToDropDownContainer(mTagsButtonSwitcher);

        View separator = new View(mContainerActivity);
        separator.setBackgroundResource(R.color.dario_b2);
        int separatorHeight = Math.round(MathUtils.convertDpToPixel(1, mContainerActivity));
        mTags.addViewToDropDownContainer(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, separatorHeight));

        mSubTagsLayout = new FrameLayout(getActivity());
        mSubTagsLayout.setLayoutTransition(new LayoutTransition());

        mMealTagsSubButtonSwitcher = new TagsButtonSwitcher(getActivity(), 3);
        mMoodTagsSubButtonSwitcher = new TagsButtonSwitcher(getActivity());
        mGeneralTagsSubButtonSwitcher = new TagsButtonSwitcher(getActivity());

        // The meal panel is shown first, in line with button 0.
        mSubTagsLayout.addView(mMealTagsSubButtonSwitcher);

        mTags.addViewToDropDownContainer(mSubTagsLayout);

        HorizontalScrollView tagsScrollView = new HorizontalScrollView(getActivity());
        mTagsListLayout = new LinearLayout(getActivity());
        mTagsListLayout.setOrientation(LinearLayout.HORIZONTAL);
        mTagsListLayout.setBackgroundColor(getResources().getColor(R.color.dario_b8));
        tagsScrollView.setBackgroundColor(getResources().getColor(R.color.dario_b8));
        tagsScrollView.addView(mTagsListLayout);

        int tagsListHeight = Math.round(MathUtils.convertDpToPixel(24, getActivity()));
        mTags.addViewToDropDownContainer(tagsScrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tagsListHeight));

        mTags.setDropDownShownListener(new TextRowWithDropDown.IDropDownShownListener() {
            @Override
            public void handleDropDownShownAction() {
                // Opening the tags drop-down closes the other rows and hides the summary section.
                // Closing it rebuilds the summary below.
                mGlucoseDropDownContainer.setVisibility(View.GONE);
                mCarbs.hideDropDown();
                mInsulinController.hideDropDown();
                weightController.hideDropDown();
                mBurntCalories.hideDropDown();
                mAllTagsSection.setVisibility(View.GONE);
            }
        });
        mTags.setDropDownHideListener(new TextRowWithDropDown.IDropDownHideListener() {
            @Override
            public void handleDropDownHideAction() {
                loadAllTagsSection();
            }
        });
        mTags.hideSeparator();
        mTagsList = new ArrayList<String>();

        mNotesLayout = (FrameLayout) inflater.inflate(R.layout.data_entry_notes_layout, null);
        mNotesEditText = (FontEditText) mNotesLayout.findViewById(R.id.notes_field);
        mNotesEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Only the Done action is consumed. Other actions return false so the default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String text = view.getText().toString();

                    InputMethodManager imManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    if (text.isEmpty()) {
                        removeNote();
                    } else {
                        addNote();
                    }
                    return true;
                }
                return false;
            }
        });
        mNotesEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus settles the note the same way the Done action does.
                if (!hasFocus) {
                    if (mNotesEditText.getText().toString().isEmpty()) {
                        removeNote();
                    } else {
                        addNote();
                    }
                    DarioUtils.hideKeyboard(getActivity(), view);
                }
            }
        });
        mNotesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()) {
                    mNotesClear.setVisibility(View.GONE);
                } else {
                    mNotesClear.setVisibility(View.VISIBLE);
                    // Any edit hides the note tag. It is shown again on Done or on focus loss,
                    // provided the text is not empty.
                    removeNote();
                }
            }
        });

        mNotesClear = (ImageView) mNotesLayout.findViewById(R.id.clear);
        mNotesClear.setVisibility(View.GONE);
        mNotesClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mNotesEditText != null) {
                    mNotesEditText.setText("");
                    removeNote();
                }
            }
        });

        //Add Notes Panel
        int noteTagSeparatorWidth = Math.round(MathUtils.convertDpToPixel(1, getActivity()));
        int noteTagWidth = Math.round(MathUtils.convertDpToPixel(58, getActivity()));

        mNotesTag = new TextView(getActivity());
        mNotesTag.setTextColor(getResources().getColor(R.color.dario_t12));
        mNotesTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dario_ts1));
        mNotesTag.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams noteTagParams = new LinearLayout.LayoutParams(noteTagWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        noteTagParams.gravity = Gravity.CENTER;
        // The note tag and its separator are added at the start of mTagsListLayout and stay hidden
        // until a note is added.
        mTagsListLayout.addView(mNotesTag, noteTagParams);

        mNotesTagSeparator = new View(getActivity());
        mNotesTagSeparator.setBackgroundColor(getResources().getColor(R.color.dario_b16));
        LinearLayout.LayoutParams noteTagSeparatorParams = new LinearLayout.LayoutParams(noteTagSeparatorWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        mTagsListLayout.addView(mNotesTagSeparator, noteTagSeparatorParams);

        mNotesTag.setVisibility(View.GONE);
        mNotesTagSeparator.setVisibility(View.GONE);

        mAllTagsSection.setVisibility(View.GONE);
    }
    private void loadAllTagsSection() {
        // The section is rebuilt from scratch every time. It stays hidden when there are no tags
        // and the note is empty.
        mAllTagsSectionLayout.removeAllViews();
        if (mTagsList.isEmpty() && mNotesEditText.getText().toString().isEmpty()) {
            mAllTagsSection.setVisibility(View.GONE);
            return;
        } else {
            mAllTagsSection.setVisibility(View.VISIBLE);
        }

        int allTagsImageSize = Math.round(MathUtils.convertDpToPixel(60, getActivity()));
        int allTagItemSize = Math.round(MathUtils.convertDpToPixel(70, getActivity()));

        final View.OnClickListener onAllTagsSectionItemClick = new View.OnClickListener() {

            // Only one clear button is visible at a time. A new listener is built on each rebuild,
            // so this field starts empty every time the section is loaded.
            private View mVisibleClear;

            @Override
            public void onClick(View view) {
                View clear = view.findViewById(R.id.clear);
                if (clear.getVisibility() == View.VISIBLE) {
                    clear.setVisibility(View.GONE);
                    mVisibleClear = null;
                } else {
                    clear.setVisibility(View.VISIBLE);
                    if (mVisibleClear != null) {
                        mVisibleClear.setVisibility(View.GONE);
                    }
                    mVisibleClear = clear;
                }

            }
        };

        View.OnClickListener tagRemover = new View.OnClickListener() {
            @Override
            public void onClick(View clear) {
                Object tag = clear.getTag();
                if (tag == null) {
                    return;
                }
                int index = mTagsList.indexOf(tag);
                if (index == -1) {
                    return;
                }

                // mTagsListLayout is read as two children per entry of mTagsList (the tag view,
                // then its separator), so entry i sits at children 2*i and 2*i+1. After the first
                // removal the separator shifts down to 2*i, which is why the same position is
                // removed twice.
                mTagsList.remove(index);
                mTagsListLayout.removeViewAt(index * 2);
                mTagsListLayout.removeViewAt(index * 2);
                // This assumes mAllTagsSectionLayout holds exactly one child per entry of
                // mTagsList, in the same order.
                mAllTagsSectionLayout.removeViewAt(index);

                // The tag may belong to any of the three groups, so every switcher is asked to
                // unselect it. Each call is made whether or not that switcher holds the tag.
                mMealTagsSubButtonSwitcher.removeFromSelectedView(tag);
                mMoodTagsSubButtonSwitcher.removeFromSelectedView(tag);
                mGeneralTagsSubButtonSwitcher.removeFromSelectedView(tag);

                if (mAllTagsSectionLayout.getChildCount() == 0) {
                    mAllTagsSection.setVisibility(View.GONE);
                }
            }
        };

        Resources resources = getResources();
        for (String item : mTagsList) {
            LinkedHashMap<String, Object> lastGroup = getItem(item);
            // Tags found in none of the three groups are skipped and get no item.
            if (lastGroup != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allTagsImageSize, allTagItemSize);

                Object itemImageId = lastGroup.get("icon");
                final Integer drawableId = TagsButtonSwitcher.TAGS_ICONS_MAP.get(itemImageId);

                View recentTag = View.inflate(getActivity(), R.layout.all_tags_item_layout, null);

                // When the icon key has no drawable, the layout's default image is kept.
                if (drawableId != null) {
                    ((ImageView) recentTag.findViewById(R.id.image)).setImageDrawable(resources.getDrawable(drawableId));
                }
                String itemTitle = (String) lastGroup.get("title");
                ((TextView) recentTag.findViewById(R.id.label)).setText(itemTitle);

                View clear = recentTag.findViewById(R.id.clear);
                clear.setVisibility(View.GONE);

                clear.setOnClickListener(tagRemover);
                clear.setTag(item);

                recentTag.setOnClickListener(onAllTagsSectionItemClick);

                mAllTagsSectionLayout.addView(recentTag, params);
            }
        }

        // The note item is appended last, and its clear handler relies on that position.
        if (!mNotesEditText.getText().toString().isEmpty()) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allTagsImageSize, allTagItemSize);
            View recentTag = View.inflate(getActivity(), R.layout.all_tags_item_layout, null);

            ((ImageView) recentTag.findViewById(R.id.image)).setImageResource(R.drawable.tags);

            String itemTitle = mNoteTitle;
            ((TextView) recentTag.findViewById(R.id.label)).setText(itemTitle);

            View clear = recentTag.findViewById(R.id.clear);
            clear.setVisibility(View.GONE);

            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mNotesEditText.setText("");
                    mNotesTag.setVisibility(View.GONE);
                    mNotesTagSeparator.setVisibility(View.GONE);
                    // The note item is always added after all tag items in loadAllTagsSection, so
                    // the last child is the note.
                    mAllTagsSectionLayout.removeViewAt(mAllTagsSectionLayout.getChildCount() - 1);

                    if (mAllTagsSectionLayout.getChildCount() == 0) {
                        mAllTagsSection.setVisibility(View.GONE);
                    }
                }
            });

            recentTag.setOnClickListener(onAllTagsSectionItemClick);

            mAllTagsSectionLayout.addView(recentTag, params);
        }
    }
    private void addNote() {
        mNotesTag.setVisibility(View.VISIBLE);
        mNotesTagSeparator.setVisibility(View.VISIBLE);
    }
    private void removeNote() {
        mNotesTag.setVisibility(View.GONE);
        mNotesTagSeparator.setVisibility(View.GONE);
    }
    private void initListeners() {
        final GestureDetectorCompat gestureDetectorCompat = new GestureDetectorCompat(mContainerActivity, new GestureDetector.OnGestureListener(){

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                // Returning true from onDown is required. Otherwise the detector and this touch
                // listener would not receive the rest of the gesture, and onSingleTapUp would
                // never fire.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                // The panel opens only when it is hidden and the add-glucose buttons are not
                // showing. Any other state closes it.
                boolean openClose = mGlucoseDropDownContainer.getVisibility() == View.GONE;
                boolean closeOpen = addGlucoseButtonsContainer.getVisibility() != View.VISIBLE;
                if(openClose && closeOpen) {
                    // Only one drop-down is open at a time, so every other row is closed before
                    // the glucose panel is shown.
                    mCarbs.hideDropDown();
                    mInsulinController.hideDropDown();
                    weightController.hideDropDown();
                    mBurntCalories.hideDropDown();
                    mTags.hideDropDown();
                    mGlucoseDropDownContainer.setVisibility(View.VISIBLE);
                    mGlucoseSlidableItemView.closeSlide();
                    // A null argument keeps the stored value and only sets up the ruler and
                    // checks.
                    checkOpenGlucoseValue(null);
                }
                else
                {
                    mGlucoseDropDownContainer.setVisibility(View.GONE);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }
        });

        mGlucoseValueLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetectorCompat.onTouchEvent(motionEvent);
            }
        });
    }
    private void checkOpenGlucoseValue(Float value){
        // A reading that came from the glucometer is neither edited nor slid here. The whole
        // method does nothing in that case.
        if( !fromGlucometer && !generalFromGlucometer ) {
            ((TabDarioActivity) mContainerActivity).mHeader.setDoneButtonEnableMode(true);
            mGlucoseSlidableItemView.setAllowSlide(true);
            // This runs only on the first open: the add buttons give way to the value view, and
            // ranges are refreshed.
            if (addGlucoseButtonsContainer.getVisibility() != View.GONE) {
                mGlucoseValueView.setVisibility(View.VISIBLE);
                mGlucoseInfoTextView.setVisibility(View.VISIBLE);
                addGlucoseButtonsContainer.setVisibility(View.GONE);
                checkGlucoseRanges();
            }

            if (mGlucoseValueObject == null || mGlucoseValueObject.getValueInSystemUnits() == null) {
                TimeBasedMeasurementStatistics result = StatisticsCalculation.getInstance().updateMeasurementStatistic(StatisticsPeriod.WEEK.getDaysInterval());
                // With no statistics the average stays 0. checkValueObjectForRanges then raises it
                // to the formatter minimum.
                float avgValue = 0;
                if (result != null) {
                    avgValue = result.getAvgResult();
                    // Convert from mg/dl to mmol if needed
                    if (result.getIsMgdl()) {
                        // Statistics may be stored in mg/dl while the ruler works in mmol/L.
                        // Dividing by 18 converts them, so an average of 126 mg/dl becomes 7.0.
                        avgValue /= 18.0F;
                    }
                }

                mGlucoseValueObject = ValueFactory.newObjectForGlucoseMeasurementResult(mRes, DBAdapter.getInstance(mContainerActivity), avgValue);
                // The formatter must be applied before the range check, because the check reads
                // its minimum and maximum.
                applyNumberFormatterForGlucoseRulerValueObject();
                checkValueObjectForRanges(mGlucoseValueObject);
                mGlucoseValueView.setValueObject(mGlucoseValueObject);
                checkGlucoseRanges();
            }

            if (value != null) {
                // in case we have a user input let's update the value
                mGlucoseValueObject.setValueInUserUnits(value);
            }

            // Listeners are cleared first so that repeated calls do not stack several change
            // listeners on the ruler.
            mGlucoseRule.removeAllChangingListeners();
            mGlucoseRule.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(AbstractWheel wheel, int oldIndex, int newIndex) {
                    WheelViewAdapter adapter = wheel.getViewAdapter();
                    if (adapter != null) {
                        FloatRuleAdapter floatAdapter = (FloatRuleAdapter) adapter;
                        mGlucoseValueView.updateValueObjectFromText(String.valueOf(floatAdapter.convertIndexToValue(newIndex)));
                        checkGlucoseRanges();
                    }
                }
            });

            // The ruler position is derived from the value in user units, so it must run after the
            // value above is set or clamped.
            mGlucoseRule.setCurrentItem(((FloatRuleAdapter) mGlucoseRule.getViewAdapter()).convertValueToIndex(mGlucoseValueObject.getValueInUserUnits().floatValue()));

            mDataChecker.checkGlucose();
        }
    }
    private void checkValueObjectForRanges(ValueObject valueObject){

        // A null object is ignored.
        if(valueObject == null)
        {
            return;
        }

        Number valueInUserUnits = valueObject.getValueInUserUnits();
        DarioFormatter formatter = valueObject.getNumberFormatterForUserUnits();

        if( valueInUserUnits != null ) {
            // Values are clamped to the formatter range. For example, with a minimum of 2 and a
            // maximum of 30, a value of 35 becomes 30 and a value of 1 becomes 2.
            if (valueInUserUnits.floatValue() < formatter.getMinimum()) {
                valueObject.setValueInUserUnits(formatter.getMinimum());
            } else if (valueInUserUnits.floatValue() > formatter.getMaximum()) {
                valueObject.setValueInUserUnits(formatter.getMaximum());
            }
        }else {
            // No value yet: fall back to the minimum
            valueObject.setValueInUserUnits(formatter.getMinimum());
        }
    }

}
