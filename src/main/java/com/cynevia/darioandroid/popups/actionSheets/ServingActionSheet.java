/*
 * Lets the user pick a food serving from a list of serving types and set its amount on a
 * horizontal ruler wheel tied to an input value view. setServingsValueObject loads the chosen
 * serving into shared fields: the weight or volume flags, the bounds in user units, the step and
 * the unit label. init and the row click handler then read those fields to pick a value object and
 * build the ruler through setAdapter. Turning the wheel copies the mark's text into the input
 * view. The close button, and every row pick, report the current value object and checked row to
 * OnCloseListener.
 */
package com.cynevia.darioandroid.popups.actionSheets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.BL.ValueObject3version.DarioDecimalFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueFactory;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.HorizontalWheel.AbstractWheel;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.FloatRuleAdapter;
import com.cynevia.darioandroid.custom.HorizontalWheel.OnWheelChangedListener;
import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.fragments.entry.utils.ServingUnitInfo;
import com.cynevia.darioandroid.fragments.entry.utils.ServingUnitsHelper;
import com.cynevia.darioandroid.popups.RulerValueChangeListener;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.MathUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ServingActionSheet extends BaseActionSheet {
    /**
     * Width in dp given to each ruler item layout in customizeView.
     */
    private static final float normalFieldWidth = 54;
    /**
     * Padding, in user units, added below the lower bound and above the upper bound before
     * setAdapter rounds the ruler limits.
     */
    private static final int mVisibleItemsAfterEdge = 2;
    /**
     * Divisor applied to the upper end of a weight range before that end is converted to user
     * units.
     */
    private static final int G_IN_KG = 1000;

    /**
     * Serving descriptions by key; each value is cast to a LinkedHashMap with "title" and "range",
     * plus "step" for servings other than weight and volume.
     */
    private LinkedHashMap<String, Object> mServings;
    /**
     * Keys in list order, so an index here is the same as a row index in the servings list.
     */
    private ArrayList<String> mServingKeys;
    private ArrayList<String> mServingTitles;
    private ListView mServingsList;

    private AbstractWheel mRule;
    private DarioInputValueView mInputValueView;

    private RulerValueChangeListener mValueChangeListener;
    private OnCloseListener mCloseListener;

    private FloatRuleAdapter mAdapter;

    private int mSimpleLineHeight;
    private int mMainLineHeight;
    private int mNormalColor;
    private int mDimmedColor;
    private String mTitle;

    private DarioResources mResources;
    /**
     * Weight and volume objects and unit info are rebuilt on each selection; mWeightInfo is null
     * unless weight is selected, and mVolumeInfo is null for plain servings.
     */
    private ValueObject mVolumeValueObject;
    private ServingUnitInfo mVolumeInfo;
    private ValueObject mWeightValueObject;
    private ServingUnitInfo mWeightInfo;
    /**
     * Distance between ruler marks: from the unit info for weight and volume, or from the
     * serving's "step" entry otherwise.
     */
    private float mStep;

    /**
     * Valid range in user units; the ruler dims marks outside it, and it bounds the formatter for
     * plain servings.
     */
    private float mLower;
    private float mUpper;
    /**
     * Set from the selected key; at most one is true, and neither means a plain serving.
     */
    private boolean mIsVolume;
    private boolean mIsWeight;
    DarioEventStaticDataChange mUnitsData;


    public ServingActionSheet(Context context) {
        super(context);
        mContent = (RelativeLayout) mInflater.inflate(R.layout.carbs_item_action_sheet, null);
        super.addContent();
    }

    /**
     * Must run before the sheet is used. Every key in servingKeys must map to a LinkedHashMap in
     * servings, indexInListView must be a valid index into servingKeys, and value is taken in
     * system units.
     */
    public void init(LinkedHashMap<String, Object> servings, ArrayList<String> servingKeys, int indexInListView, float value, DarioResources resources) {

        mServings = servings;
        mServingKeys = servingKeys;
        mResources = resources;

        mUnitsData = DBAdapter.getInstance(getContext()).getStaticData("sunt");

        // Titles are gathered in key order, so row i of the list stands for mServingKeys.get(i).
        mServingTitles = new ArrayList<>();
        for (String key : mServingKeys) {
            LinkedHashMap<String, Object> serving = (LinkedHashMap<String, Object>) mServings.get(key);
            mServingTitles.add((String) serving.get("title"));
        }

        // Runs before a value object is chosen because it sets the flags, bounds, title and step
        // used below.
        setServingsValueObject(indexInListView);

        mSimpleLineHeight = Math.round(MathUtils.convertDpToPixel(12, getContext()));
        mMainLineHeight = Math.round(MathUtils.convertDpToPixel(23, getContext()));

        mNormalColor = getResources().getColor(R.color.dario_t6);
        mDimmedColor = getResources().getColor(R.color.dario_t1);

        TextView title = (TextView) mContent.findViewById(R.id.title);
        title.setText(mResources.getString("SPMainServingsTitle").toUpperCase());

        mRule = (AbstractWheel) mContent.findViewById(R.id.rule);
        mInputValueView = (DarioInputValueView) this.mContent.findViewById(R.id.input_value);
        // A plain serving gets a fresh object whose formatter is bounded by the serving's range
        // and has no decimals; a range of 1 to 10, for example, allows whole numbers 1 through 10.
        ValueObject mValueObject;
        if (mIsWeight) {
            mValueObject = mWeightValueObject;
        } else if (mIsVolume) {
            mValueObject = mVolumeValueObject;
        } else {
            mValueObject = new ValueObject();
            DarioDecimalFormatter decimalFormatter = new DarioDecimalFormatter();

            decimalFormatter.setMaximum(mUpper);
            decimalFormatter.setMinimum(mLower);
            decimalFormatter.setMaximumFractionDigits(0);
            mValueObject.setNumberFormatterForUserUnits(decimalFormatter);
        }


        mValueObject.setLabelForUserUnits(mTitle);
        mValueObject.setValueInSystemUnits(value);

        mInputValueView.setValueObject(mValueObject);

        // The ruler is placed by the user-unit reading of the value that was just set in system
        // units.
        setAdapter(mValueObject.getValueInUserUnits().floatValue());
        mRule.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // The adapter turns the wheel index into its mark's text, and the input view
                // parses that text, so the shown value matches the mark. The listener gets the raw
                // wheel index, not the value.
                mInputValueView.updateValueObjectFromText(mAdapter.getTextValue(newValue));
                if (mValueChangeListener != null)
                    mValueChangeListener.onValueChange(newValue, mInputValueView.getValueObject());
            }
        });

        // Runs after setServingsValueObject; the row at indexInListView starts out checked.
        initServingsList(indexInListView);

        mContent.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides first, then reports the input view's current value object and the checked
                // row.
                hide();
                if (mCloseListener != null)
                    mCloseListener.onClose(mInputValueView.getValueObject(), ((ServingsListAdapter) mServingsList.getAdapter()).getCheckedPosition());
            }
        });
    }

    private void initWeightValueObject() {
        // Makes a new weight object starting at 0 each time a weight serving is selected.
        mWeightValueObject = ValueFactory.newObjectForWeightMilligrams(mResources, 0);
    }

    private void initVolumeValueObject() {
        mVolumeValueObject = ValueFactory.newObjectForVolumeWithInitialSIValue(mResources, 0);
    }

    private void initServingsList(int indexInListView) {
        mServingsList = (ListView) mContent.findViewById(R.id.servings_list_view);
        final ServingsListAdapter adapter = new ServingsListAdapter(getContext(), mServingTitles);
        adapter.setDropDownViewResource(0);
        adapter.setCheckedPosition(indexInListView);
        mServingsList.setAdapter(adapter);

        // Picking a row switches the whole sheet to that serving. The flags and bounds are
        // recomputed, the value resets to 0 and the ruler is rebuilt. The listener is then told at
        // once, without hiding the sheet.
        mServingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setCheckedPosition(position);
                setServingsValueObject(position);

                ValueObject mValueObject;


                if (mIsWeight) {
                    mValueObject = mWeightValueObject;
                } else if (mIsVolume) {
                    mValueObject = mVolumeValueObject;
                } else {
                    // Plain servings reuse the input view's current object, which may still be the
                    // weight or volume object from an earlier pick. Its coefficient is set to 1,
                    // and a whole-number formatter bounded by the new range replaces the old one.
                    mValueObject = mInputValueView.getValueObject();

                    mValueObject.setConversionCoefficient(1.0F);
                    DarioDecimalFormatter decimalFormatter = new DarioDecimalFormatter();

                    decimalFormatter.setMaximum(mUpper);
                    decimalFormatter.setMinimum(mLower);
                    decimalFormatter.setMaximumFractionDigits(0);
                    mValueObject.setNumberFormatterForUserUnits(decimalFormatter);

                }

                mValueObject.setLabelForUserUnits(mTitle);
                // Each switch starts from zero instead of carrying the old number into a new unit.
                mValueObject.setValueInSystemUnits(0);
                mInputValueView.setValueObject(mValueObject);

                // Rebuilds the ruler with the new bounds and step and moves it to 0.
                resetAdapter();

                if (mCloseListener != null)
                    mCloseListener.onClose(mInputValueView.getValueObject(), ((ServingsListAdapter) mServingsList.getAdapter()).getCheckedPosition());
            }
        });
    }

    private void resetAdapter() {
        setAdapter(0);
    }

    /**
     * Builds a fresh ruler adapter over padded limits and moves the wheel to value, given in user
     * units. For mLower 25: round(23) is 23, then 23 - 3 gives 20. For mLower 0: -2, and because
     * Java's % keeps the sign, -2 - (-2 + 10) gives -10. For mUpper 500: 502, then 502 + 2 gives
     * 504.
     */
    private void setAdapter(float value) {
        int lowerLimit = Math.round(mLower - mVisibleItemsAfterEdge);
        int upperLimit = Math.round(mUpper + mVisibleItemsAfterEdge);

        if (lowerLimit > 0)
            lowerLimit -= lowerLimit % 10;
        else
            lowerLimit -= lowerLimit % 10 + 10;

        upperLimit += upperLimit % 10;

        // Snap settings default to 1 for plain servings; weight and volume take the middle step
        // and step count from their unit info.
        int stuckAtPos = 1;
        int stuckDivider = 1;

        if (mIsWeight) {
            stuckAtPos = mWeightInfo.getMiddleStep();
            stuckDivider = mWeightInfo.getStepCount();
        } else if (mIsVolume) {
            stuckAtPos = mVolumeInfo.getMiddleStep();
            stuckDivider = mVolumeInfo.getStepCount();
        }

        mAdapter = new FloatRuleAdapter(getContext(), lowerLimit, upperLimit, mSimpleLineHeight, mMainLineHeight, mMainLineHeight, mStep, stuckAtPos, stuckDivider) {
            @Override
            protected void customizeItem(TextView textView, View numericLine, int position) {
                // mFirstValidItem and mLastValidItem are adapter fields that bound the valid
                // marks. Marks inside them use the normal color, the rest are dimmed.
                if (position <= mLastValidItem && position >= mFirstValidItem) {
                    textView.setTextColor(mNormalColor);
                    numericLine.setBackgroundColor(mNormalColor);
                } else {
                    textView.setTextColor(mDimmedColor);
                    numericLine.setBackgroundColor(mDimmedColor);

                }
            }

            @Override
            protected void customizeView(View itemsLayout) {
                itemsLayout.getLayoutParams().width = (int) MathUtils.convertDpToPixel(normalFieldWidth, ServingActionSheet.this.getContext());
                itemsLayout.requestLayout();
            }
        };
        // Sets the valid range that customizeItem uses to dim values outside mLower..mUpper.
        mAdapter.setFirstValidValue(mLower);
        mAdapter.setLastValidValue(mUpper);
        mRule.setViewAdapter(mAdapter);
        mRule.setCurrentItem(mAdapter.convertValueToIndex(value));
    }

    public void setOnCloseListener(OnCloseListener closeListener) {
        mCloseListener = closeListener;
    }

    public void setRulerValueChangeListener(RulerValueChangeListener mRulerValueChangeListener) {
        mValueChangeListener = mRulerValueChangeListener;
    }

    @Override
    protected int getScrollHeight() {
        // Reads the container's current height, which is 0 until the view has been laid out.
        return findViewById(R.id.sheet_container).getHeight();
    }

    /**
     * Loads the serving at indexInListView into the shared fields. The first two "range" entries
     * are parsed as floats, so a shorter list or a non-numeric entry throws.
     */
    private void setServingsValueObject(int indexInListView) {
        String key = mServingKeys.get(indexInListView);

        mIsWeight = "weight".equals(key);
        mIsVolume = "volume".equals(key);

        LinkedHashMap<String, Object> servingInfo = (LinkedHashMap<String, Object>) mServings.get(key);

        ArrayList<String> range = (ArrayList<String>) servingInfo.get("range");

        mLower = Float.valueOf(range.get(0));
        mUpper = Float.valueOf(range.get(1));

        if (mIsWeight) {
            mWeightInfo = ServingUnitsHelper.getWeightInfo();
            initWeightValueObject();
            mUpper /= G_IN_KG;

            // Each end is written as a system value and read back in user units; these readings
            // become the formatter's minimum and maximum.
            mWeightValueObject.setValueInSystemUnits(mLower);
            DarioDecimalFormatter decimalFormatter = (DarioDecimalFormatter) mWeightValueObject.getNumberFormatterForUserUnits();
            decimalFormatter.setMinimum(mWeightValueObject.getValueInUserUnits().floatValue());

            mWeightValueObject.setValueInSystemUnits(mUpper);
            decimalFormatter.setMaximum(mWeightValueObject.getValueInUserUnits().floatValue());

            // Reads the bounds back from the formatter so that mLower and mUpper are in the same
            // units as the ruler and the input view.
            mLower = decimalFormatter.getMinimum();
            mUpper = decimalFormatter.getMaximum();
            decimalFormatter.setMaximumFractionDigits(mWeightInfo.getFractionalSymbolsCount());
            mTitle = mWeightInfo.getUnit();

            mStep = mWeightInfo.getStep();


        } else {
            mWeightInfo = null;
            if (mIsVolume) {
                mVolumeInfo = ServingUnitsHelper.getVolumeInfo();
                initVolumeValueObject();

                // Volume takes its lower end from the range but its upper end from the unit info's
                // max value, then converts both the same way as weight.
                mVolumeValueObject.setValueInSystemUnits(mLower);
                mUpper = mVolumeInfo.getMaxValue().floatValue();
                DarioDecimalFormatter decimalFormatter = (DarioDecimalFormatter) mVolumeValueObject.getNumberFormatterForUserUnits();
                decimalFormatter.setMinimum(mVolumeValueObject.getValueInUserUnits().floatValue());
                mVolumeValueObject.setValueInSystemUnits(mUpper);
                decimalFormatter.setMaximum(mVolumeValueObject.getValueInUserUnits().floatValue());
                mLower = decimalFormatter.getMinimum();
                mUpper = decimalFormatter.getMaximum();
                decimalFormatter.setMaximumFractionDigits(mVolumeInfo.getFractionalSymbolsCount());
                mTitle = mVolumeInfo.getUnit();
                mStep = mVolumeInfo.getStep();
            } else {
                mVolumeInfo = null;
                // Plain servings show their own title. The first "step" entry is parsed as an
                // integer, so "5" gives a step of 5, and a string such as "0.5" throws
                // NumberFormatException.
                mTitle = (String) servingInfo.get("title");
                ArrayList<String> step = (ArrayList<String>) servingInfo.get("step");
                mStep = Integer.valueOf(step.get(0));

            }

        }
    }

    /**
     * Shows serving titles, with a check image and a highlight color on the one checked row.
     */
    public static class ServingsListAdapter extends ArrayAdapter<String> {
        /**
         * Starts at INVALID_POSITION, so no row shows as checked until it is set.
         */
        private int checkedPosition = AdapterView.INVALID_POSITION;
        private LayoutInflater inflater;
        private final int COLOR_CHECKED;
        private final int COLOR_DEFAULT;


        public ServingsListAdapter(Context context, List<String> objects) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(context, 0, objects);
            inflater = LayoutInflater.from(context);

            COLOR_CHECKED = context.getResources().getColor(R.color.dario_t5);
            COLOR_DEFAULT = context.getResources().getColor(R.color.dario_t4);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycled rows keep their Holder in the view tag, so lookups run only for newly
            // inflated rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.carbs_item_action_sheet_item, null);
                holder = new Holder((TextView) convertView.findViewById(R.id.servings_title), convertView.findViewById(R.id.servings_check_image));
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.textView.setText(getItem(position));
            // Both branches set the image and the color; otherwise a recycled row that was once
            // checked would keep its look.
            if (position == checkedPosition) {
                holder.checkImage.setVisibility(View.VISIBLE);
                holder.textView.setTextColor(COLOR_CHECKED);
            } else {
                holder.checkImage.setVisibility(View.INVISIBLE);
                holder.textView.setTextColor(COLOR_DEFAULT);
            }

            return convertView;
        }

        public void setCheckedPosition(int checkedPosition) {
            this.checkedPosition = checkedPosition;
            // Redraws the visible rows so the previous check mark goes away.
            notifyDataSetChanged();
        }

        public int getCheckedPosition() {
            return checkedPosition;
        }
    }

    private static class Holder {
        final TextView textView;
        final View checkImage;

        private Holder(TextView textView, View checkImage) {
            this.textView = textView;
            this.checkImage = checkImage;
        }
    }

    /**
     * Called by the close button and after each row pick, with the index of the checked row.
     */
    public interface OnCloseListener {
        void onClose(ValueObject valueObject, int indexInListView);
    }

    public void setCloseTitle(String title) {
        TextView close = (TextView) mContent.findViewById(R.id.close);
        close.setText(title);
    }
}
