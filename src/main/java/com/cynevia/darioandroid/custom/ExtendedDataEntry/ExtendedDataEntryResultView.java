/*
 * Builds a data-entry summary panel: a large value with units, a tappable quick-entry row that
 * slides a ruler wheel in and out, an optional combo control with an info popup, and a drop-down
 * list of calculated items that grows with its adapter up to three rows. The host must call
 * initQuickCaloriesRuler before reading or listening to the ruler, and setListAdapter before
 * updateListView. The slide distance is the ruler section's height, captured in onLayout, and a
 * flag stops a new slide from starting while one is running. Slide starts and drop-down toggles
 * are reported through IOnRulerSectionAnimationListener.
 */
package com.cynevia.darioandroid.custom.ExtendedDataEntry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cynevia.darioandroid.BaseActivity;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.FloatRuleAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.NumericWheelAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.OnWheelChangedListener;
import com.cynevia.darioandroid.fragments.entry.DataEntryFragment;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.MathUtils;

public class ExtendedDataEntryResultView extends FrameLayout {

    private static final int RULER_VISIBLE_ITEMS_AFTER_EDGE = 2000;

    private LinearLayout mRootLayout;
    private FontTextView mSummaryCaloriesValueLabel;

    private View mRulerSection;
    private BaseAdapter mListAdapter;
    /**
     * Slide distance in pixels, refreshed on every layout pass; it stays 0 until the first layout,
     * so a slide requested earlier moves nothing.
     */
    private int mTranslateTransformationValue;
    private ExtendedDataEntryItemRow mStaticRow;
    /**
     * Starts true, so the first tap on the quick-entry row hides the ruler section.
     */
    private boolean mIsRulerSectionVisible = true;

    private View mCalculatedItemsContainer;
    private ImageView mShowDropDownControl;
    /**
     * The list's own LayoutParams object, so assigning its height in updateListView resizes the
     * list itself.
     */
    private ViewGroup.LayoutParams mSelectedActivitiesListParams;
    private ListView mSelectedActivitiesList;
    private IOnRulerSectionAnimationListener mOnRulerSectionAnimationListener;
    /**
     * Cleared when a slide starts and set again when it ends; startDeleteItemAnimation ignores
     * requests while it is false.
     */
    private boolean mIsRulerSectionAnimationFinished = true;
    private View mArrowBg;
    private AbstractWheel mRule;
    private FloatRuleAdapter mAdapter;
    private int mNormalColor;
    private int mDimedColor;
    private View mCombo;
    private FontTextView mComboLabel;

    public void setOnRulerVisibilityChangeListener(IOnRulerSectionAnimationListener animationListener) {
        mOnRulerSectionAnimationListener = animationListener;
    }

    public ExtendedDataEntryResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public ExtendedDataEntryResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Needs setListAdapter to have been called first. A list is shown at most three rows tall:
     * with 2 items it is 2 row heights, with 5 items it is 3 and the rest scroll.
     */
    public void updateListView() {
        // disable dropDown if there is no data to display
        if (mListAdapter.getCount() == 0 && mStaticRow.getVisibility() == View.GONE) {
            mShowDropDownControl.setImageResource(R.drawable.arrow_down);
            mShowDropDownControl.setVisibility(View.GONE);
            mCalculatedItemsContainer.setVisibility(View.GONE);
        } else {
            mShowDropDownControl.setVisibility(View.VISIBLE);
        }

        // set dynamic height of handled activities listView
        if (mListAdapter.getCount() < 3) {
            mSelectedActivitiesListParams.height = mListAdapter.getCount()
                    * getResources().getDimensionPixelSize(R.dimen.extended_data_entry_row_height);
        } else {
            mSelectedActivitiesListParams.height = 3
                    * getResources().getDimensionPixelSize(R.dimen.extended_data_entry_row_height);
        }

        mListAdapter.notifyDataSetChanged();
    }

    public void fillQuickDataEntryRow(String label, String value, int icon) {
        mStaticRow.setIcon(icon);
        mStaticRow.setLabel(label);
        mStaticRow.setValueUnitsLabel(value);
    }

    private void init(Context context) {
        // Inflated with a null parent and then added as the only child at the end of init, which
        // lets findViewById on this view reach every part of the layout.
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootLayout = (LinearLayout) inflater.inflate(R.layout.extended_data_entry_result_view_layout,
                null);

        mSummaryCaloriesValueLabel = (FontTextView) mRootLayout.findViewById(R.id.value_label);
        mRulerSection = mRootLayout.findViewById(R.id.ruler_section);

        mStaticRow = (ExtendedDataEntryItemRow) mRootLayout.findViewById(R.id.row);
        mStaticRow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A section hidden with GONE (as initQuickCaloriesRuler(false) does) has to be
                // made visible again before a slide can be seen.
                if (mRulerSection.getVisibility() == View.GONE) {
                    mRulerSection.setVisibility(View.VISIBLE);
                }

                if (!mIsRulerSectionVisible) {
                    showRulerSection();
                } else {
                    hideRulerSection();
                }
            }
        });

        mArrowBg = mRootLayout.findViewById(R.id.arrow_bg);
        mCombo = mRootLayout.findViewById(R.id.extra_combo_layout);
        mComboLabel = (FontTextView) mCombo.findViewById(R.id.combo_label);
        mCombo.findViewById(R.id.combo_info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the hosting context to be a BaseActivity, otherwise this cast throws.
                // The popup text is looked up by resource key.
                BaseActivity activity = (BaseActivity) getContext();
                final DarioResources darioResources = Dario.getInstance().getDarioResources();
                activity.getPopupsController().showTopAlignedPopup(
                        darioResources.getString("IPExtendedCarbsComboInfoTitle"),
                        darioResources.getString("IPExtendedCarbsComboInfoMessage"),
                        darioResources.getString("QDECloseTitle"));

            }
        });

        // dropDown container with intenseActivities list
        mCalculatedItemsContainer = mRootLayout.findViewById(R.id.calculated_items_container);

        mSelectedActivitiesList = (ListView) mRootLayout.findViewById(R.id.items_list);
        mSelectedActivitiesListParams = mSelectedActivitiesList.getLayoutParams();
        // Asks the parent not to intercept touches so the list can scroll inside a scrolling
        // container; returning false lets the list still handle the event itself.
        mSelectedActivitiesList.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        mShowDropDownControl = (ImageView) mRootLayout.findViewById(R.id.dropdown_button);
        mShowDropDownControl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                manageDropDownControlState();
            }
        });

        addView(mRootLayout);
    }

    public void setComboVisibility(int visibility) {
        mCombo.setVisibility(visibility);
    }

    public void setComboOnClickListener(OnClickListener clickListener) {
        mCombo.setOnClickListener(clickListener);
    }

    public void setComboLabel(String comboLabel) {
        mComboLabel.setText(comboLabel);
    }

    public void setUnitsLabel(String units) {
        ((TextView) findViewById(R.id.value_unit_label)).setText(units);
    }

    public void updateSummaryCaloriesValue(float value, String quickRowLabel) {
        updateSummaryCaloriesValue(value, quickRowLabel, false);
    }

    /**
     * With addDecimals the value is rounded to one decimal place by MathUtils.round; otherwise
     * Math.round gives a whole number, so 12.5 shows "13". A null quickRowLabel leaves the row's
     * value text as it was.
     */
    public void updateSummaryCaloriesValue(float value, String quickRowLabel, boolean addDecimals) {
        if (addDecimals) {
            mSummaryCaloriesValueLabel.setText(Float.toString(MathUtils.round(value, 1)));
        } else {
            mSummaryCaloriesValueLabel.setText(Integer.toString(Math.round(value)));
        }

        if (quickRowLabel != null) {
            mStaticRow.setValue(quickRowLabel);
        }
    }

    private void showRulerSection() {
        startDeleteItemAnimation(-mTranslateTransformationValue, 0);
        mIsRulerSectionVisible = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The ruler section's height becomes the distance it slides out of view.
        mTranslateTransformationValue = mRulerSection.getHeight();
    }

    public void hideRulerSection() {
        // Slides the section from its resting place (0) up by its own height; showRulerSection
        // runs the reverse, from -height back to 0.
        startDeleteItemAnimation(0, -mTranslateTransformationValue);
        mIsRulerSectionVisible = false;

    }

    private void startDeleteItemAnimation(final int toYValue, final int fromYValue) {
        if (mIsRulerSectionAnimationFinished) {
            // The first offset passed in is the start position and the second the end position.
            // setFillAfter keeps the section at the end offset once the animation finishes.
            TranslateAnimation trans = new TranslateAnimation(0, 0,  toYValue, fromYValue);
            trans.setFillAfter(true);
            // Bringing the row and arrow to the front makes them draw over the section while it
            // slides underneath.
            mStaticRow.bringToFront();
            mArrowBg.bringToFront();
            trans.setDuration(500);
            trans.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    mIsRulerSectionAnimationFinished = false;

                    if (mOnRulerSectionAnimationListener != null) {
                        // The listener is notified as the slide begins, with the start and end
                        // offsets; manageDropDownControlState sends (0, 0).
                        mOnRulerSectionAnimationListener.onRulerSectionAnimationFinished(toYValue, fromYValue);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mIsRulerSectionAnimationFinished = true;
                }
            });
            mRulerSection.startAnimation(trans);
        }
    }

    /**
     * Must be called before getRuleValue or addRuleChangingListener, because both use mRule, which
     * is first assigned here. getRuleValue also needs mAdapter, which only the hasInsulin branch
     * creates.
     */
    public void initQuickCaloriesRuler(boolean hasInsulin) {
        // Init ruler
        mRule = (AbstractWheel) mRootLayout.findViewById(R.id.ruler);

        if (hasInsulin) {
            final int rulerLineWidth = Math.round(MathUtils.convertDpToPixel(12, getContext()));
            final int rulerLineHeight = Math.round(MathUtils.convertDpToPixel(23, getContext()));

            mNormalColor = getResources().getColor(R.color.dario_t6);
            mDimedColor = getResources().getColor(R.color.dario_t1);

            final int CALORIE_STEP = 10;
            // With 7000 both remainders are 0, so the ruler tops out at 7000 and spans -300 to
            // 7000 in steps of CALORIE_STEP.
            int maxCalories =  Math.round(7000f);
            // pad maxCalories by its remainder modulo 100, then by its remainder modulo 10
            maxCalories += maxCalories % 100;
            maxCalories += (maxCalories % 10);
            mAdapter = new FloatRuleAdapter(
                    getContext(), -300,
                    maxCalories, rulerLineWidth, rulerLineHeight,
                    rulerLineHeight, 10, CALORIE_STEP, 10) {

                @Override
                protected void customizeItem(TextView itemLabel, View itemLine, int index) {
                    // Items whose index lies between mFirstValidItem and mLastValidItem, both ends
                    // included, use the normal color; the rest are drawn dimmed.
                    if (!((index > mLastValidItem) || (index < mFirstValidItem))) {
                        itemLabel.setTextColor(mNormalColor);
                        itemLine.setBackgroundColor(mNormalColor);
                    } else {
                        itemLabel.setTextColor(mDimedColor);
                        itemLine.setBackgroundColor(mDimedColor);
                    }
                }

                @Override
                protected void customizeView(View view) {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.width = (int) MathUtils.convertDpToPixel(54f / 10,
                            ExtendedDataEntryResultView.this.getContext());
                    final double middleRuleItemsRatio = 10 / 1.2;
                    // This second assignment sets the final width: 54 / (10 / 1.2) = 6.48 dp,
                    // converted to pixels.
                    params.width = (int) MathUtils.convertDpToPixel((float) (54f / middleRuleItemsRatio),
                            ExtendedDataEntryResultView.this.getContext());
                    view.requestLayout();
                }
            };

            // 0 and 5000 are passed to the adapter as the first and last valid values of the
            // ruler.
            mAdapter.setFirstValidValue(0);
            mAdapter.setLastValidValue(5000);

            mRule.setViewAdapter(mAdapter);

            // The wheel opens at the shared static calories value, or at 0 when it is null,
            // converted to the matching item index.
            float calories = DataEntryFragment.sCaloriesBurntValue != null
                    ? DataEntryFragment.sCaloriesBurntValue.floatValue() : 0;
            int itemNumber = mAdapter.convertValueToIndex(calories);
            mRule.setCurrentItem(itemNumber);
        } else {
            mStaticRow.setVisibility(View.GONE);
            mArrowBg.setVisibility(View.GONE);
            mRulerSection.setVisibility(View.GONE);
            // the wheel still gets an adapter; the ruler section is hidden, so its values don't matter
            mRule.setViewAdapter(new NumericWheelAdapter(getContext()));
            mShowDropDownControl.setVisibility(View.GONE);
        }
    }

    public FloatRuleAdapter getAdapter() {
        return mAdapter;
    }

    public void addRuleChangingListener(OnWheelChangedListener changedListener) {
        mRule.addChangingListener(changedListener);
    }

    /**
     * Maps the wheel's current item index back to a value through the same adapter that set the
     * starting position.
     */
    public float getRuleValue() {
        return mAdapter.convertIndexToValue(mRule.getCurrentItem());
    }

    /**
     * Opening the list also slides the ruler section into view; closing only hides the list and
     * leaves the ruler where it is. The listener gets (0, 0) either way, even when the container
     * is INVISIBLE and neither branch runs.
     */
    public void manageDropDownControlState() {
        if (mCalculatedItemsContainer.getVisibility() == View.GONE) {
            mCalculatedItemsContainer.setVisibility(VISIBLE);
            mShowDropDownControl.setImageResource(R.drawable.arrow_up);
            showRulerSection();
        } else if (mCalculatedItemsContainer.getVisibility() == View.VISIBLE) {
            mCalculatedItemsContainer.setVisibility(View.GONE);
            mShowDropDownControl.setImageResource(R.drawable.arrow_down);
        }

        if (mOnRulerSectionAnimationListener != null) {
            mOnRulerSectionAnimationListener.onRulerSectionAnimationFinished(0, 0);
        }
    }

    /**
     * A null adapter is ignored, so the previous adapter and list contents stay in place.
     */
    public void setListAdapter(BaseAdapter listAdapter) {
        if (listAdapter != null) {
            mListAdapter = listAdapter;
            mSelectedActivitiesList.setAdapter(mListAdapter);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mSelectedActivitiesList.setOnItemClickListener(listener);
    }

    public interface IOnRulerSectionAnimationListener {
        void onRulerSectionAnimationFinished(int toYValue, int fromYValue);
    }

    /**
     * Only opens the list and turns the arrow up; unlike manageDropDownControlState it neither
     * slides the ruler in nor notifies the listener.
     */
    public void open() {
        mCalculatedItemsContainer.setVisibility(View.VISIBLE);
        mShowDropDownControl.setImageResource(R.drawable.arrow_up);
    }
}
