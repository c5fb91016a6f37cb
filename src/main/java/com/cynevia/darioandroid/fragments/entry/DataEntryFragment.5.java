package com.cynevia.darioandroid.fragments.entry;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.cynevia.darioandroid.BL.ValueObject3version.DarioDecimalFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.FloatRuleAdapter;
import com.cynevia.darioandroid.custom.LeftSlidableItemView;
import com.cynevia.darioandroid.custom.MultiButtonSwitcher;
import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;
import com.cynevia.darioandroid.custom.simpleRows3.PersonalProfileTextRowWithDropDown;
import com.cynevia.darioandroid.custom.simpleRows3.dataEntry.ExtendedDataEntryValueObjectRowWithDropDown;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.fragments.base.BaseFragmentWithDelayedTasks;
import com.cynevia.darioandroid.fragments.entry.insulin.DataEntryInsulinController;
import com.cynevia.darioandroid.fragments.entry.weight.DataEntryWeightController;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.FitnessAppSyncHelper;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.RunKeeperSyncDataManager;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;
import com.cynevia.darioandroid.utils.MathUtils;
import com.cynevia.darioandroid.utils.UpdateListener;
import java.util.HashSet;
import java.util.Set;

/**
 * Data entry screen for glucose, carbs, insulin, tags, burnt calories, weight, date and location.
 * It also listens for RunKeeper activity fetches, location updates and membership model updates.
 */
public class DataEntryFragment extends BaseFragmentWithDelayedTasks implements RunKeeperSyncDataManager.RunKeeperFitnessActivitiesFetchListener, LocationListener, UpdateListener<MembershipModel> {

    /**
     * Passed to the fitness-app availability check along with the activities already added.
     */
    protected Set<ExtendedItem> mAddedFitnessActivityItems = new HashSet<ExtendedItem>();

    private DataEntryInsulinController mInsulinController;
    private DataEntryWeightController weightController;

    // Views
    private DataEntryGlucoseHeaderView mGlucoseHeaderView;
    private View mGlucoseContainer;
    private LeftSlidableItemView mGlucoseSlidableItemView;
    private AbstractWheel mGlucoseRule;
    private MultiButtonSwitcher mGlucoseButtonSwitcher;

    private ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint mBurntCalories;
    private LeftSlidableItemView mBurntCaloriesSlidableItemView;
    private PersonalProfileTextRowWithDropDown mTags;

    private View addGlucoseButtonsContainer;
    private View mGlucoseValueLayout;
    private TextView addGlucoseManuallyButton;
    private TextView addGlucoseBelnovelButton;

    private ExtendedDataEntryValueObjectRowWithDropDown mCarbs;
    private LeftSlidableItemView mCarbsSlidableItemView;
    private LinearLayout mGlucoseDropDownContainer;
    private DarioInputValueView mGlucoseValueView;
    private View mAllTagsSection;
    private LinearLayout mAllTagsSectionLayout;

    private View mBottomView;

    private View mDateSection;
    private TextView mDateSectionUpperText;
    private TextView mDateSectionLowerText;

    private View mLocationSection;
    private ImageView mLocationImage;
    private TextView mLocationSectionUpperText;
    private TextView mLocationSectionLowerText;

    private Drawable mLocationNoResultDrawable;
    private Drawable mLocationFoundDrawable;

    private TextView mGlucoseInfoTextView;

    // Colours
    private int mNormalColor;
    /**
     * Colour for ruler ticks outside the valid range.
     */
    private int mDimedColor;

    // Data
    private ValueObject mGlucoseValueObject;
    private String[] mMealReferenceTitle;
    private String mMealReferenceGeneralTitle;
    private float mGlucometerValue;
    /**
     * When either flag is set, initGlucose builds the value from mGlucometerValue and leaves the
     * ruler out.
     */
    private boolean fromGlucometer = false;
    private boolean generalFromGlucometer = false;

    private void startAnimation() {
        // getResources() needs an attached host, so a detached fragment skips the animation.
        if (getActivity() == null) {
            return;
        }

        int duration = getResources().getInteger(R.integer.data_entry_animation_phase_3_duration);

        final ObjectAnimator glucoseAnimation = ObjectAnimator.ofFloat(mGlucoseContainer, "scaleY", 0.0f, 1.0f).setDuration(duration);
        glucoseAnimation.setInterpolator(new OvershootInterpolator());

        // Each lower row gets a longer drop (1.1x up to 1.6x the base duration), so the rows land
        // one after another.
        final AnimationSet phase3_CarbsAnimationSet = makeDropSet((long) (duration * 1.1f), mCarbsSlidableItemView);
        final AnimationSet phase3_InsulinAnimationSet = makeDropSet((long) (duration * 1.2f), mInsulinController.getInsulinRow());
        final AnimationSet phase3_tagAnimationSet = makeDropSet((long) (duration * 1.3f), mTags);
        final AnimationSet phase3_physicalActivityAnimationSet = makeDropSet((long) (duration * 1.4f), mBurntCaloriesSlidableItemView);
        final AnimationSet phase3_weightAnimationSet = makeDropSet((long) (duration * 1.5f), weightController.getWeightRow());
        final AnimationSet phase3_BottomAnimationSet = makeDropSet((long) (duration * 1.6f), mBottomView);

        // The bottom set has the longest duration, so its end marks the end of every drop. Input
        // stays disabled for that whole span. If the durations are reordered, rows could be
        // re-enabled while others are still moving.
        phase3_BottomAnimationSet.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
            @Override
            public void onAnimationStart(Animation animation) {
                mGlucoseValueLayout.setEnabled(false);
                mCarbsSlidableItemView.setEnabled(false);
                mInsulinController.getInsulinRow().setEnabled(false);
                weightController.getWeightRow().setEnabled(false);
                mBurntCaloriesSlidableItemView.setEnabled(false);
                mTags.setEnabled(false);
                mDateSection.setEnabled(false);
                mLocationSection.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mGlucoseValueLayout.setEnabled(true);
                mCarbsSlidableItemView.setEnabled(true);
                mInsulinController.getInsulinRow().setEnabled(true);
                weightController.getWeightRow().setEnabled(true);
                mBurntCaloriesSlidableItemView.setEnabled(true);
                mTags.setEnabled(true);
                mDateSection.setEnabled(true);
                mLocationSection.setEnabled(true);
            }
        });

        // The rows are made visible and dropped only after the header's own phase ends.
        mGlucoseHeaderView.startAnimation(new DataEntryGlucoseHeaderView.PhaseAnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {
                mGlucoseContainer.setVisibility(View.VISIBLE);
                mCarbsSlidableItemView.setVisibility(View.VISIBLE);
                mInsulinController.getInsulinRow().setVisibility(View.VISIBLE);
                weightController.getWeightRow().setVisibility(View.VISIBLE);
                mBurntCaloriesSlidableItemView.setVisibility(View.VISIBLE);
                mTags.setVisibility(View.VISIBLE);
                mBottomView.setVisibility(View.VISIBLE);

                mBottomView.startAnimation(phase3_BottomAnimationSet);
                weightController.getWeightRow().startAnimation(phase3_weightAnimationSet);
                mBurntCaloriesSlidableItemView.startAnimation(phase3_physicalActivityAnimationSet);
                mTags.startAnimation(phase3_tagAnimationSet);
                mInsulinController.getInsulinRow().startAnimation(phase3_InsulinAnimationSet);
                mCarbsSlidableItemView.startAnimation(phase3_CarbsAnimationSet);
                glucoseAnimation.start();
            }

        });

    }

    private AnimationSet makeDropSet(long duration, View view) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(duration);
        // Nothing is kept after the set ends; the row returns to its laid-out state.
        animationSet.setFillAfter(false);
        animationSet.setInterpolator(new OvershootInterpolator(1.0f));

        // Grow vertically from zero height with the pivot at the top. The X scale stays at 1.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0, 1.0f);

        // The row starts at the glucose container's top and slides to its own place, so it appears
        // to drop out from under glucose. The offset is read when the set is built, so it uses the
        // current layout positions.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -view.getTop() + mGlucoseContainer.getTop(), 0);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);

        return animationSet;
    }

    private void findViews(LayoutInflater inflater) {
        mGlucoseHeaderView = (DataEntryGlucoseHeaderView) mRootView.findViewById(R.id.data_entry_header_view);
        mGlucoseContainer = mRootView.findViewById(R.id.glucose_container);
        mGlucoseSlidableItemView = (LeftSlidableItemView) mRootView.findViewById(R.id.glucose_slidable_tem);
        // Custom view set to slide
        mGlucoseValueLayout = inflater.inflate(R.layout.qde_glugose_layout, (ViewGroup) mRootView, false);
        mGlucoseValueView = (DarioInputValueView) mGlucoseValueLayout.findViewById(R.id.glucose_value);
        mGlucoseValueView.setShouldApplyFilters(false);
        addGlucoseButtonsContainer = mGlucoseValueLayout.findViewById(R.id.qde_add_glucose_buttons_container);
        mGlucoseInfoTextView = (TextView) mGlucoseValueLayout.findViewById(R.id.glucose_info);
        addGlucoseManuallyButton = (TextView) addGlucoseButtonsContainer.findViewById(R.id.qde_add_glucose_manually_button);
        addGlucoseBelnovelButton = (TextView) addGlucoseButtonsContainer.findViewById(R.id.qde_add_glucose_belnovel_button);
        addGlucoseBelnovelButton.setOnClickListener(view -> startBelnovelActivity());
        // The lambda reads mGlucoseDropDownContainer when clicked, after findViews has assigned it
        // further down.
        addGlucoseManuallyButton.setOnClickListener(view -> {
            mGlucoseDropDownContainer.setVisibility(View.VISIBLE);
            mGlucoseSlidableItemView.closeSlide();
            checkOpenGlucoseValue(null);
        });

        mGlucoseSlidableItemView.setMainView(mGlucoseValueLayout);
        mGlucoseDropDownContainer = (LinearLayout) mRootView.findViewById(R.id.glucose_drop_down_container);
        mCarbsSlidableItemView = (LeftSlidableItemView) mRootView.findViewById(R.id.carbs_cell);
        mCarbs = new ExtendedDataEntryValueObjectRowWithDropDown(getActivity());
        mCarbs.initSlidableView(mCarbsSlidableItemView);

        mBurntCaloriesSlidableItemView = (LeftSlidableItemView) mRootView.findViewById(R.id.burnt_calories_cell);
        mBurntCalories = new ExtendedDataEntryValueObjectRowWithDropDownAndBlinkingPoint(getActivity());
        mBurntCalories.initSlidableView(mBurntCaloriesSlidableItemView);

        mTags = (PersonalProfileTextRowWithDropDown) mRootView.findViewById(R.id.tags_cell);
        mAllTagsSection = mRootView.findViewById(R.id.all_tags_section_scroll);
        mAllTagsSectionLayout = (LinearLayout) mRootView.findViewById(R.id.all_tags_section);

        mBottomView = mRootView.findViewById(R.id.bottom_section);

        mDateSection = mRootView.findViewById(R.id.date_section);
        mDateSectionUpperText = (TextView) mDateSection.findViewById(R.id.date_upper_text);
        mDateSectionLowerText = (TextView) mDateSection.findViewById(R.id.date_lower_text);

        mLocationSection = mRootView.findViewById(R.id.location_section);
        mLocationSectionUpperText = (TextView) mLocationSection.findViewById(R.id.location_upper_text);
        mLocationSectionLowerText = (TextView) mLocationSection.findViewById(R.id.location_lower_text);
        mLocationImage = (ImageView) mLocationSection.findViewById(R.id.location_image);

        mLocationNoResultDrawable = getResources().getDrawable(R.drawable.location_orange_noresult);
        mLocationFoundDrawable = getResources().getDrawable(R.drawable.location_orange);

        // This has to run after mBurntCalories is created, because the callback shows its blinking
        // point.
        initFitnessAppsBlinkingPoint();
    }

    private void initFitnessAppsBlinkingPoint() {
        FitnessAppSyncHelper.checkUnusedFitnessActivitiesAvailableAsync(mContainerActivity, mAddedFitnessActivityItems, new FitnessAppSyncHelper.FitnessAppsAvailabilityListener() {

            @Override
            public void onAvailabilityStateChecked(boolean isAvailable) {
                if (isAvailable) {
                    mBurntCalories.showBlinkingPoint();
                }
            }
        }

        );

        // Also register for RunKeeper activity fetches on this fragment.
        FitnessAppSyncHelper.addRunKeeperFitnessActivitiesFetchListener(this);
    }

    private void setAdapterToRule(AbstractWheel mGlucoseRule, ValueObject valueObject) {
        setAdapterToRule(mGlucoseRule, valueObject, null, null);
    }

    private void setAdapterToRule(AbstractWheel mGlucoseRule, ValueObject valueObject, boolean bigStep) {
        setAdapterToRule(mGlucoseRule, valueObject, null, null, bigStep);
    }

    private void setAdapterToRule(AbstractWheel mGlucoseRule, ValueObject valueObject, Float step, Integer iteration) {
        setAdapterToRule(mGlucoseRule, valueObject, step, iteration, false);
    }

    /**
     * A null step or iteration falls back to the digit-based step and 10 iterations.
     */
    private void setAdapterToRule(AbstractWheel mGlucoseRule, ValueObject valueObject, Float step, Integer iteration, boolean bigStep) {
        // When detached, fall back to the application context so the dp conversions below still
        // work.
        Context context = getActivity() == null ? Dario.getInstance().getApplicationContext() : getActivity();
        int lightItemSize = Math.round(MathUtils.convertDpToPixel(12.0f, context));
        int normalItemSize = Math.round(MathUtils.convertDpToPixel(23.0f, context));
        float minUserValue = valueObject.getNumberFormatterForUserUnits().getMinimum();
        final float maxUserValue = valueObject.getNumberFormatterForUserUnits().getMaximum();
        float defaultStep = 1f;
        int digitsCount = ((DarioDecimalFormatter) valueObject.getNumberFormatterForUserUnits()).getMaximumFractionDigits();
        // The default step is one unit of the last fraction digit. One fraction digit gives 0.1,
        // and none gives 1.
        for (int i = 0; i < digitsCount; i++) {
            defaultStep /= 10f;
        }
        float resultStep = step != null ? step : defaultStep;
        int resultIterations = iteration != null ? iteration : 10;
        // Pad the ruler 50 user units beyond the valid range on each side so out-of-range ticks
        // can still be shown, dimmed.
        int minValueOfRule = Math.round(minUserValue - 50);
        int maxValueOfRule = Math.round(maxUserValue + 50);
        // Round the padded minimum down to a multiple of 10. Java's % keeps the sign, so
        // non-positive values take a separate branch: 73 becomes 70, -33 becomes -40, and an exact
        // -30 still drops to -40.
        minValueOfRule = minValueOfRule > 0 ? minValueOfRule - (minValueOfRule % 10) : minValueOfRule - (minValueOfRule % 10 + 10);
        // This adds the remainder instead of subtracting it: 650 stays 650, but 653 becomes 656.
        maxValueOfRule = maxValueOfRule + maxValueOfRule % 10;
        // A 10-by-10 ruler gets a fixed scale from -300 to 6000, and its valid range starts at 0
        // instead of the formatter minimum.
        if (step != null && iteration != null && (step == 10 && iteration == 10)) {
            minUserValue = 0.0f;
            minValueOfRule = -300;
            maxValueOfRule = 6000;

        }

        final int finalResultIterations = resultIterations;
        FloatRuleAdapter adapter = new FloatRuleAdapter(getActivity(), minValueOfRule, maxValueOfRule, lightItemSize, normalItemSize, normalItemSize, resultStep, resultIterations, resultIterations) {
            @Override
            protected void customizeItem(TextView itemTextView, View itemVerticalItemView, int index) {
                // Ticks outside the valid index range are drawn in the dimmed colour.
                if (index <= mLastValidItem && index >= mFirstValidItem) {
                    itemTextView.setTextColor(mNormalColor);
                    itemVerticalItemView.setBackgroundColor(mNormalColor);
                } else {
                    itemTextView.setTextColor(mDimedColor);
                    itemVerticalItemView.setBackgroundColor(mDimedColor);
                }

            }

            @Override
            protected void customizeView(View convertView) {
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                // Tick width is 54dp divided by the iterations. With 10 iterations the divisor is
                // 10 / 1.2, so ticks are 6.48dp instead of 5.4dp. bigStep then doubles the width.
                params.width = (int) MathUtils.convertDpToPixel(54f / finalResultIterations, getActivity());
                if (finalResultIterations == 10) {
                    params.width = (int) MathUtils.convertDpToPixel((float) (54f / (finalResultIterations / 1.2)), getActivity());
                }

                if (bigStep) {
                    params.width *= 2;
                }
                convertView.requestLayout();
            }
        };
        adapter.setFirstValidValue(minUserValue);
        adapter.setLastValidValue(maxUserValue);
        mGlucoseRule.setViewAdapter(adapter);
        Number valueForRule = valueObject.getValueInUserUnits();
        // Clamp the starting position into the valid range. A missing value starts the ruler at
        // the minimum, which is 0 for the 10-by-10 ruler.
        if (valueForRule != null && valueForRule.floatValue() < minUserValue) {
            valueForRule = minUserValue;
        } else if (valueForRule != null && valueForRule.floatValue() > maxUserValue) {
            valueForRule = maxUserValue;
        } else if (valueForRule == null) {
            valueForRule = minUserValue;
        }
        mGlucoseRule.setCurrentItem(adapter.convertValueToIndex(valueForRule.floatValue()));
    }

    private void initGlucose(LayoutInflater inflater) {
        // A value from the glucometer is shown as is. Sliding to delete is blocked, and no ruler
        // is added below.
        if (fromGlucometer || generalFromGlucometer) {
            mGlucoseValueObject = getGlucoseValueObject(mGlucometerValue);
            applyNumberFormatterForGlucoseRulerValueObject();
            mGlucoseValueView.setValueObject(mGlucoseValueObject);
            mGlucoseSlidableItemView.setAllowSlide(false);
            checkGlucoseRanges();
        }

        if (mMealReferenceGeneralTitle != null) {
            mGlucoseInfoTextView.setText(mMealReferenceGeneralTitle);
        }

        // If no glucose value object can be made, nothing below runs: no ruler, delete view or
        // meal switcher is built.
        if (mGlucoseValueObject == null) {
            mGlucoseValueObject = getGlucoseValueObject(null);
            if (mGlucoseValueObject == null) {
                return;
            }
        }

        // With no value yet, the row offers the add buttons instead of the value and cannot be
        // slid open.
        if (mGlucoseValueObject.getValueInUserUnits() == null) {
            mGlucoseValueView.setVisibility(View.GONE);
            mGlucoseInfoTextView.setVisibility(View.GONE);
            addGlucoseButtonsContainer.setVisibility(View.VISIBLE);
            mGlucoseSlidableItemView.setAllowSlide(false);
            mGlucoseValueView.setValueObject(mGlucoseValueObject);
        } else {
            mGlucoseValueView.setVisibility(View.VISIBLE);
            mGlucoseInfoTextView.setVisibility(View.VISIBLE);
            addGlucoseButtonsContainer.setVisibility(View.GONE);
            mGlucoseDropDownContainer.setVisibility(View.VISIBLE);
            mGlucoseSlidableItemView.setAllowSlide(true);
            mGlucoseValueView.setValueObject(mGlucoseValueObject);
        }

        // Inflated without a parent, so the layout params of the rule layout's root are not
        // applied.
        View rule = inflater.inflate(R.layout.data_entry_rule, null);
        mGlucoseRule = (AbstractWheel) rule.findViewById(R.id.rule);
        if (!fromGlucometer && !generalFromGlucometer) {
            setAdapterToRule(mGlucoseRule, mGlucoseValueObject);
            mGlucoseDropDownContainer.addView(rule);
        }

        ImageView view = new ImageView(mContainerActivity);
        view.setImageResource(R.drawable.data_entry_delete_btn);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeGlucoseMeasurement();
            }
        });
        // The delete view is fixed at 97dp high.
        int height = Math.round(MathUtils.convertDpToPixel(97f, mContainerActivity));

        mGlucoseSlidableItemView.setHidedView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        mGlucoseSlidableItemView.setOnSlideListener(new LeftSlidableItemView.OnSlideListener() {

            @Override
            public void onSlide(boolean isOpen) {
                // Opening the slide to reveal delete hides the ruler and meal switcher.
                if (isOpen) {
                    mGlucoseDropDownContainer.setVisibility(View.GONE);
                }
            }
        });

        mGlucoseButtonSwitcher = new MultiButtonSwitcher(getActivity());
        mGlucoseButtonSwitcher.setButtonsCount(4);
        mGlucoseButtonSwitcher.setOnMultiButtonClickListener(new MultiButtonSwitcher.OnMultiButtonSelectListener() {
            @Override
            public void onMultiButtonSelect(int number) {
                mGlucoseInfoTextView.setVisibility(View.VISIBLE);
                // A button with no matching title leaves the current text as it is.
                if (mMealReferenceTitle != null && number < mMealReferenceTitle.length) {
                    mGlucoseInfoTextView.setText(mMealReferenceTitle[number]);
                }
                MealReference[] refs = MealReference.values();
                // Buttons past the end of MealReference map to its last value.
                if (number < refs.length) {
                    updateMealReference(refs[number]);
                } else {
                    updateMealReference(refs[refs.length - 1]);
                }
                checkGlucoseRanges();
            }

            @Override
            public void onMultiButtonDeselect() {
                updateMealReference(MealReference.NONE);
                mGlucoseInfoTextView.setText(mMealReferenceGeneralTitle);
                checkGlucoseRanges();
            }

        });
        mGlucoseButtonSwitcher.setDeselectable(true);
        mGlucoseDropDownContainer.addView(mGlucoseButtonSwitcher);
    }

    /**
     * Returns the glucose row to its empty "add" state. The value is cleared before the ranges and
     * the done button are rechecked, so both see no measurement.
     */
    private void removeGlucoseMeasurement() {
        mGlucoseSlidableItemView.closeSlide();
        mGlucoseSlidableItemView.setAllowSlide(false);
        mGlucoseValueView.setVisibility(View.GONE);
        mGlucoseInfoTextView.setVisibility(View.GONE);
        addGlucoseButtonsContainer.setVisibility(View.VISIBLE);
        mGlucoseDropDownContainer.setVisibility(View.GONE);
        mGlucoseButtonSwitcher.deselectAllViews();
        mGlucoseInfoTextView.setText("");
        mGlucoseValueObject.setValueInSystemUnits(null);
        // Hand the cleared object back so the view reflects the null value.
        mGlucoseValueView.setValueObject(mGlucoseValueObject);
        checkGlucoseRanges();
        checkDoneButton();
    }

}
