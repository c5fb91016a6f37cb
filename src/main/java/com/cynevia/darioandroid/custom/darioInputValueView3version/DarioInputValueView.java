/*
 * Shows a ValueObject through two DarioInputValueViewInternal children inflated from a layout: a
 * main field, and a secondary field that is visible only for a DoubleValueObject, whose main and
 * secondary parts are split across the two. The constructor reads styled attributes into fields,
 * and initialize then pushes them to both children, so most setters here simply fan out to both.
 * The class registers itself as each child's internal listener and relays edit start, edit done,
 * out-of-range and value-changed events to one outer DarioInputValueViewListener. setValueObject
 * must be called before updateValueObjectFromText, which reads the stored object.
 */
package com.cynevia.darioandroid.custom.darioInputValueView3version;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.cynevia.darioandroid.BL.ValueObject3version.DarioInputValueViewInternalListener;
import com.cynevia.darioandroid.BL.ValueObject3version.DarioInputValueViewListener;
import com.cynevia.darioandroid.BL.ValueObject3version.DoubleValueObject;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;

public class DarioInputValueView extends LinearLayout implements DarioInputValueViewInternalListener {

    /**
     * Starts true and nothing in this class reassigns it, so touch interception and the read-only
     * branch of initialize depend only on this initial value.
     */
    private boolean mIsReadOnly = true;

    /**
     * -1 means no size was given; initialize applies sizes only when mValueTextSize is positive,
     * and uses mTypeTextSize only when it is zero or more.
     */
    private float mValueTextSize = -1;
    private float mTypeTextSize = -1;
    /**
     * Integer.MIN_VALUE marks an unset color for this field and for mUnitsCustomTextColor;
     * initialize skips the matching child setters in that case.
     */
    private int mCustomColor = Integer.MIN_VALUE;
    private int mUnitsCustomTextColor = Integer.MIN_VALUE;
    /**
     * Takes effect only when a units color was also given; otherwise initialize forces it off in
     * both children.
     */
    private boolean mUseDifferentTextColorForUnits;
    private boolean mAllowEmptyValues = true;
    private boolean mIsFieldsSizesEqual;
    private boolean mIsTypeVertical;

    private DarioInputValueViewInternal mMainValue;
    private DarioInputValueViewInternal mSecondaryValue;
    private ValueObject mValueObject;
    private DarioInputValueViewListener mListener;

    public DarioInputValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater linflater = LayoutInflater.from(context);
        linflater.inflate(R.layout.view_dario_input_value_view3version, this, true);

        // Reads attributes declared under the children's styleable, so the same XML attributes
        // configure this wrapper; getIndexCount and getIndex visit only attributes actually set,
        // leaving the other fields at their initializers.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.DarioInputValueViewInternal);

        int count = arr.getIndexCount();

        for (int i = 0; i < count; i++) {
            int attrType = arr.getIndex(i);

            // indices within R.styleable.DarioInputValueViewInternal
            switch (attrType) {

                case 5:
                    mTypeTextSize = arr.getDimension(attrType, -1);
                    break;
                case 3:
                    // Equality is read as an integer value of 1; any other value keeps the sizes
                    // unequal, so the unit text is scaled to 7/9 of the value size in initialize.
                    mIsFieldsSizesEqual = arr.getInt(attrType, 0) == 1;
                    break;
                case 8:
                    mValueTextSize = arr.getDimension(attrType, -1);
                    break;
                case 1:
                    mCustomColor = arr.getColor(attrType, -1);
                    break;
                case 6:
                    mUnitsCustomTextColor = arr.getColor(attrType, -1);
                    break;
                case 2:
                    mIsTypeVertical = arr.getBoolean(attrType, false);
                    break;
                case 0:
                    mAllowEmptyValues = arr.getBoolean(attrType, true);
                    break;
                case 7:
                    mUseDifferentTextColorForUnits = arr.getBoolean(attrType, false);
                    break;
                default:
                    break;
            }
        }
        // Recycled once every attribute has been copied into fields; initialize reads only those
        // fields.
        arr.recycle();
        initialize();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while read-only routes every touch to this view instead of the children,
        // so the children's onTouchEvent never starts editing.
        return mIsReadOnly;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mMainValue.setEnabled(enabled);
        mSecondaryValue.setEnabled(enabled);
    }

    @Override
    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        super.setFocusableInTouchMode(focusableInTouchMode);
        mMainValue.setFocusableInTouchMode(focusableInTouchMode);
        mSecondaryValue.setFocusableInTouchMode(focusableInTouchMode);
    }


    private void initialize() {
        // In the layout editor the children are not looked up and the fields stay null;
        // setNeedMinWidth checks the same condition before touching them.
        if (isInEditMode()) {
            return;
        }

        mMainValue = (DarioInputValueViewInternal) findViewById(R.id.divviMainValueView);
        // Each child receives the same read-only flag, this view as its internal listener and the
        // empty-value rule; setmIsReadOnly also greys the child's labels right away.
        mMainValue.setmIsReadOnly(mIsReadOnly);
        mMainValue.setInternalListener(this);
        mMainValue.setAllowEmptyValue(mAllowEmptyValues);

        mSecondaryValue = (DarioInputValueViewInternal) findViewById(R.id.divviSecondaryValueView);
        mSecondaryValue.setmIsReadOnly(mIsReadOnly);
        mSecondaryValue.setInternalListener(this);
        mSecondaryValue.setAllowEmptyValue(mAllowEmptyValues);

        // Read-only turns off focus and clicks on this wrapper and both children;
        // setFocusableInTouchMode here is the override above, so it reaches the children too.
        if (mIsReadOnly) {
            setFocusable(false);
            setFocusableInTouchMode(false);
            setClickable(false);
            mMainValue.setReadOnly(mIsReadOnly);
            mSecondaryValue.setReadOnly(mIsReadOnly);
        }
        // Example: a value size of 18px with no type size and unequal fields gives a 14px unit
        // text (18 * 7 / 9); with a type size of 0 or more, both sizes are used as given.
        if (mValueTextSize > 0) {
            if (mTypeTextSize >= 0) {
                mMainValue.setTextSizes(mValueTextSize, mTypeTextSize);
                mSecondaryValue.setTextSizes(mValueTextSize, mTypeTextSize);
            } else {
                mMainValue.setTextSizes(mIsFieldsSizesEqual, mValueTextSize);
                mSecondaryValue.setTextSizes(mIsFieldsSizesEqual, mValueTextSize);
            }
        }

        if (mIsTypeVertical) {
            mMainValue.setTypeIsVertical(true);
            mSecondaryValue.setTypeIsVertical(true);
        }
        if (mCustomColor != Integer.MIN_VALUE) {
            mMainValue.setCustomColor(mCustomColor);
            mSecondaryValue.setCustomColor(mCustomColor);
        }
        // The units color and the flag that enables it are applied together; without a units color
        // the flag is forced false, so the children draw units in the main color.
        if (mUnitsCustomTextColor != Integer.MIN_VALUE) {
            mMainValue.setUnitsCustomTextColor(mUnitsCustomTextColor);
            mSecondaryValue.setUnitsCustomTextColor(mUnitsCustomTextColor);
            mMainValue.setUseDifferentTextColorForUnits(mUseDifferentTextColorForUnits);
            mSecondaryValue.setUseDifferentTextColorForUnits(mUseDifferentTextColorForUnits);
        } else {
            mMainValue.setUseDifferentTextColorForUnits(false);
            mSecondaryValue.setUseDifferentTextColorForUnits(false);
        }
    }

    /**
     * Parses typed text into the current value object and returns whether the children accepted
     * it; mValueObject must already be set by setValueObject.
     */
    public boolean updateValueObjectFromText(String valueText) {
        boolean success = false;
        if (mValueObject instanceof DoubleValueObject) {
            // When allowed, empty text clears both parts to null and redraws the children without
            // firing any listener callback; when not allowed, nothing changes and false is
            // returned.
            if (valueText == null || valueText.equals("")) {
                if (mAllowEmptyValues) {
                    DoubleValueObject doubleValueObject = (DoubleValueObject) mValueObject;
                    doubleValueObject.getMainValueObject().setValueInUserUnits(null);
                    doubleValueObject.getSecondaryValue().setValueInUserUnits(null);
                    mMainValue.setValueObject(doubleValueObject.getMainValueObject());
                    mSecondaryValue.setValueObject(doubleValueObject.getSecondaryValue());
                    success = true;
                } else {
                    return false;
                }
            } else {
                // Non-empty text must parse as a float. The whole part goes to the main field and
                // the fraction is scaled by the number of secondary units per main unit: with 12
                // per main, 5.5 gives main 5 and secondary round(0.5 * 12) = 6. Because intValue
                // truncates toward zero, -1.5 gives -1 and -6.
                Float inputFloat = Float.valueOf(valueText);
                int inputMainValue = inputFloat.intValue();
                int inputSecondaryValue = Math.round((inputFloat - inputMainValue) * ((DoubleValueObject) mValueObject).getNumberOfSecondaryValuesInMainValue());
                // Because of &&, the secondary child is updated only when the main one succeeds;
                // each updateValueObject call fires that child's edit-done event, so the listener
                // may get onEditDone twice.
                if (mMainValue.updateValueObject("" + inputMainValue) && mSecondaryValue.updateValueObject("" + inputSecondaryValue)) {
                    success = true;
                }
            }
        } else {
            // Plain value objects have no secondary part, so only the main child parses the text.
            success = mMainValue.updateValueObject(valueText);
        }
        return success;
    }

    public void setListener(DarioInputValueViewListener listener) {
        mListener = listener;
    }

    public ValueObject getValueObject() {
        return mValueObject;
    }

    /**
     * A null object is ignored and the previous one stays. A DoubleValueObject is split across
     * both children and shows the secondary child. Any other object uses only the main child and
     * hides the secondary one with GONE, so it takes no space. The object is stored last, after
     * the children display it.
     */
    public void setValueObject(ValueObject valueObjectToSet, boolean shouldAddSpaceInBetween) {
        if (valueObjectToSet == null) {
            return;
        }
        if (valueObjectToSet instanceof DoubleValueObject) {
            DoubleValueObject doubleValueObject = ((DoubleValueObject) valueObjectToSet);
            mMainValue.setValueObject(doubleValueObject.getMainValueObject(), shouldAddSpaceInBetween);
            mSecondaryValue.setValueObject(doubleValueObject.getSecondaryValue(), shouldAddSpaceInBetween);
            mSecondaryValue.setVisibility(VISIBLE);
        } else {
            mMainValue.setValueObject(valueObjectToSet, shouldAddSpaceInBetween);
            mSecondaryValue.setVisibility(GONE);
        }
        mValueObject = valueObjectToSet;
    }

    public void setValueObject(ValueObject valueObjectToSet) {
        setValueObject(valueObjectToSet, false);
    }


    @Override
    public void onInternalEditStart(DarioInputValueViewInternal source) {
        // Events are relayed with this wrapper as the source instead of the child; with no
        // listener set, they are dropped.
        if (mListener != null) {
            mListener.onEditStart(this);
        }
    }

    @Override
    public void onInternalEditDone(DarioInputValueViewInternal source) {
        if (mListener != null) {
            mListener.onEditDone(this);
        }
    }

    @Override
    public void onInternalEnteredNumberOutOfRange(String minValueLabel, String maxValueLabel) {
        if (mListener != null) {
            mListener.onEnteredNumberOutOfRange(minValueLabel, maxValueLabel);
        }
    }

    @Override
    public void onInternalValueChanged(DarioInputValueViewInternal source, ValueObject valueObject) {
        // Reports the wrapper's whole stored object rather than the child's part, so a change to
        // either half of a DoubleValueObject arrives as the combined value.
        if (mListener != null) {
            mListener.onValueChanged(this, mValueObject);
        }
    }

    public void setTypeDescription(String typeDescription) {
        mMainValue.setTypeDescription(typeDescription);
        mSecondaryValue.setTypeDescription(typeDescription);
    }

    public void setTextColor(int textColor) {
        // Stores the color so that changeTextColor can skip a later request for the same color,
        // then applies it to both children without animation.
        mCustomColor = textColor;
        mMainValue.setCustomColor(mCustomColor);
        mSecondaryValue.setCustomColor(mCustomColor);
    }

    public void changeTextColor(int textColor, int delay) {
        // Only a different color is animated over the given delay; each child also compares
        // against its own stored color.
        if (mCustomColor != textColor) {
            mCustomColor = textColor;
            mMainValue.changeColor(textColor, delay);
            mSecondaryValue.changeColor(textColor, delay);
        }
    }

    public void setShouldApplyFilters(boolean shouldApplyFilters) {
        mMainValue.setShouldApplyFilters(shouldApplyFilters);
        mSecondaryValue.setShouldApplyFilters(shouldApplyFilters);
    }

    public void setTextForEmptyValue(String text) {
        mMainValue.setTextForEmptyValue(text);
        mSecondaryValue.setTextForEmptyValue(text);
    }

    public void setNeedMinWidth(boolean needMinWidth) {
        // Only sets a flag in the children, which they read the next time setValueObject runs.
        if (isInEditMode()) return;
        mMainValue.setNeedMinWidth(needMinWidth);
        mSecondaryValue.setNeedMinWidth(needMinWidth);

    }

    /**
     * Applies both sizes in pixels to both children as given, without the positive-size check that
     * initialize uses.
     */
    public void setTextSizes(float valueTextSize, float unitTextSize) {
        mValueTextSize = valueTextSize;
        mTypeTextSize = unitTextSize;
        mMainValue.setTextSizes(mValueTextSize, mTypeTextSize);
        mSecondaryValue.setTextSizes(mValueTextSize, mTypeTextSize);
    }

    public void setUnitValueUnitMargin(final int margin) {
        mMainValue.setUnitValueUnitMargin(margin);
        mSecondaryValue.setUnitValueUnitMargin(margin);
    }


}
