/*
 * Displays one ValueObject as an editable value text plus a unit label, formatting through the
 * object's DarioFormatter and parsing typed text back into it. setValueObject must come first: it
 * stores the object, sets the label and minimum width, and shows either the value or the
 * empty-value text, and updateValueObject relies on that stored object. updateValueObjectFromText
 * clamps or clears the value when the formatter rejects the text, and updateValueObject then
 * reports value-changed and edit-done to the internal listener. Label colors switch between a grey
 * resource and the custom color through setLabelsGray and setLabelsBlack, driven by the input
 * filter, enablement and value updates.
 */
package com.cynevia.darioandroid.custom.darioInputValueView3version;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cynevia.darioandroid.BL.ValueObject3version.DarioDateFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.DarioFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.DarioInputValueViewInternalListener;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontEditText;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;

public class DarioInputValueViewInternal extends FrameLayout implements View.OnClickListener {

    private boolean mIsReadOnly;
    private boolean mUseDifferentTextColorForUnits;

    private FontTextView mFtvType;
    private FontEditText mFetValue;
    private LinearLayout mLlDarioInputValueViewInternalOverlay;
    /**
     * Appended after the unit label; setTypeDescription re-renders the label only once
     * setValueObject has produced it.
     */
    private String mTypeDescription = "";
    /**
     * Shown in the value field when there is no value to display; setTextForEmptyValue swaps it in
     * only over empty or placeholder text.
     */
    private String mTextForEmptyValue = "";
    private String mValueTypeLabel;
    /**
     * The constructor's initialize overwrites this with a color resource, so Color.WHITE is not
     * the value seen after construction.
     */
    private int mCustomColor = Color.WHITE;
    private int mUnitsCustomTextColor = Color.WHITE;

    private boolean mAllowEmptyValue = true;

    private ValueObject mValueObject;
    private DarioInputValueViewInternalListener mInternalListener;
    private boolean mNeedMinWidth = true;
    /**
     * Field initializers run before the constructor body, so initialize always sees true here;
     * setShouldApplyFilters affects only later calls.
     */
    private boolean mShouldApplyFilers = true;

    /**
     * Never changes the input: returning null tells Android to accept the edit as is. The filter
     * only estimates whether the field will be empty, to switch label colors.
     */
    InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            String textToEdit;

            // For an insertion the candidate is the old text plus the inserted text; for a
            // deletion it is the text before the deleted range, so deleting the only character of
            // "5" gives "" and greys the labels.
            if (end - start > 0) {
                textToEdit = dest.toString() + source.toString();
            } else {
                textToEdit = dest.subSequence(0, dstart).toString();
            }

            if (textToEdit == null || textToEdit.equals("")) {
                setLabelsGray();
            } else {
                setLabelsBlack();
            }

            return null;

        }
    };

    public DarioInputValueViewInternal(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater linflater = LayoutInflater.from(context);
        linflater.inflate(R.layout.view_dario_input_value_view_internal3version, this, true);

        initialize();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mFetValue.setFocusableInTouchMode(enabled);
        mFetValue.setEnabled(enabled);
        if (enabled) {
            setLabelsBlack();
        } else {
            setLabelsGray();
        }
    }

    @Override
    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        super.setFocusableInTouchMode(focusableInTouchMode);
        mFetValue.setFocusableInTouchMode(focusableInTouchMode);
    }

    private void initialize() {

        mFtvType = (FontTextView) findViewById(R.id.ftvType);
        mFetValue = (FontEditText) findViewById(R.id.fetValue);
        mLlDarioInputValueViewInternalOverlay = (LinearLayout) findViewById(R.id.llDarioInputValueViewInternalOverlay);

        if(mShouldApplyFilers) {
            // Besides the color filter, input is capped at 8 characters; setValueObject replaces
            // this pair with the color filter alone for date formatters.
            mFetValue.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(8)});
        }

        setDoneEditingButton(EditorInfo.IME_ACTION_NEXT);

        // mIsReadOnly is still false during construction, so this registers the overlay click
        // listener; the read-only state arrives later through setmIsReadOnly and setReadOnly.
        if (mIsReadOnly) {
            setLabelsGray();
            mFetValue.setFocusable(false);
        } else {
            mLlDarioInputValueViewInternalOverlay.setOnClickListener(this);
        }
        mCustomColor = getResources().getColor(R.color.settings_menu_item_background_color);
    }

    private void setLabelsGray() {
        mFetValue.setTextColor(getResources().getColor(R.color.forms_text_color_grey));
        mFtvType.setTextColor(getResources().getColor(R.color.forms_text_color_grey));
    }

    private void setLabelsBlack() {
        // Leaves the grey labels in place while read-only and disabled. Otherwise uses the custom
        // color, and uses the units color for the unit text only when
        // mUseDifferentTextColorForUnits is set.
        if (mIsReadOnly && !this.isEnabled()) {
            return;
        }
        mFetValue.setTextColor(mCustomColor);
        if(!mUseDifferentTextColorForUnits) {
            mFtvType.setTextColor(mCustomColor);
        } else {
            mFtvType.setTextColor(mUnitsCustomTextColor);
        }
    }

    public void startEditing() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field counts as focused if focus was granted now or it already had it; the keyboard
        // is requested either way, but edit start is reported only when the field has focus.
        boolean hasFocus = mFetValue.requestFocus() || mFetValue.isFocused();
        imm.showSoftInput(mFetValue, 0);
        if (hasFocus) {
            if (mInternalListener != null) {
                mInternalListener.onInternalEditStart(this);
            }
        }
    }

    /**
     * Toggles focus and clicks on both this view and the value field, and sets both texts to the
     * grey or black resource directly, ignoring the custom color.
     */
    public void setReadOnly(boolean isReadOnly) {
        boolean enabled = !isReadOnly;

        setFocusable(enabled);
        setFocusableInTouchMode(enabled);
        setClickable(enabled);

        mFetValue.setFocusable(enabled);
        mFetValue.setFocusableInTouchMode(enabled);
        mFetValue.setClickable(enabled);
        mFetValue.setTextColor(
                getResources().getColor(isReadOnly ? R.color.forms_text_color_grey : R.color.black)
        );
        mFtvType.setTextColor(
                getResources().getColor(isReadOnly ? R.color.forms_text_color_grey : R.color.black)
        );
    }

    public void setTextSizes(boolean fieldsSizesEqual, float mValueTextSize) {
        // Sizes are in pixels; with unequal fields the unit is 7/9 of the value size, so 27px
        // gives a 21px unit.
        mFetValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, mValueTextSize);
        mFtvType.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                fieldsSizesEqual ? mValueTextSize : mValueTextSize * 7 / 9);
    }

    public void setTextSizes(float mValueTextSize, float mTypeTextSize) {
        mFetValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, mValueTextSize);
        mFtvType.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTypeTextSize);
    }

    public void setAllowEmptyValue(boolean allowEmptyValue) {
        mAllowEmptyValue = allowEmptyValue;
    }

    public void setDoneEditingButton(int editoInfoStyle) {
        mFetValue.setImeOptions(editoInfoStyle);
    }

    public void setInternalListener(DarioInputValueViewInternalListener internalListener) {
        mInternalListener = internalListener;
    }

    /**
     * Returns false only when the formatter cannot parse the text. Requires setValueObject to have
     * stored an object, and null or empty text is handled here only when empty values are allowed.
     */
    public boolean updateValueObjectFromText(String valueText) {
        boolean success = true;
        Number originalValueObject = null;
        if (mAllowEmptyValue && (valueText == null || valueText.equals(""))) {
            success = true;
            if (mValueObject != null) {
                mValueObject.setValueInUserUnits(null);
            }
            setLabelsGray();
            //Value was emptied - it is ok
        } else {
            originalValueObject = mValueObject.getValueInUserUnits();
            DarioFormatter formatterForUserUnits = mValueObject.getNumberFormatterForUserUnits();

            // Commas become dots before parsing, so "3,5" is parsed as "3.5".
            String modifiedValueText = valueText.replace(',', '.');

            Number numberFromText = formatterForUserUnits.parse(modifiedValueText);

            // A null parse means the text was rejected. If there was no previous value, the value
            // falls back to 0 and the field is cleared; otherwise it becomes the formatter's
            // in-range version of the previous value, which is written back to the field.
            if (numberFromText == null) {
                success = false;
                if (originalValueObject == null) {
                    mValueObject.setValueInUserUnits(0);
                    mFetValue.setText("");
                    setLabelsGray();

                } else {
                    Number inRangeValue = mValueObject.getNumberFormatterForUserUnits().getInRangeValue(originalValueObject);
                    mValueObject.setValueInUserUnits(inRangeValue);
                    mFetValue.setText(formatterForUserUnits.format(inRangeValue));

                    setLabelsBlack();
                }

                if (mInternalListener != null) {
                    // The listener receives each limit as text: the formatted number, a space,
                    // then the unit label.
                    String minimumText = formatterForUserUnits.format(formatterForUserUnits.getMinimum()) + " " + mValueObject.getLabelForUserUnits();
                    String maximumText = formatterForUserUnits.format(formatterForUserUnits.getMaximum()) + " " + mValueObject.getLabelForUserUnits();
                    mInternalListener.onInternalEnteredNumberOutOfRange(minimumText, maximumText);
                }

            } else {
                success = true;

                // Accepted values are stored and written back through the formatter, so the field
                // shows the reformatted number.
                mValueObject.setValueInUserUnits(numberFromText);
                mFetValue.setText(formatterForUserUnits.format(numberFromText));
            }
        }
        return success;
    }

    public boolean updateValueObject(String valueText) {
        // Value-changed fires only on success, while edit-done fires after every attempt, with a
        // null source.
        boolean success = updateValueObjectFromText(valueText);

        if (success && mInternalListener != null) {
            mInternalListener.onInternalValueChanged(this, mValueObject);
        }

        if (mInternalListener != null) {
            mInternalListener.onInternalEditDone(null);
        }

        return success;
    }

    /**
     * Null is ignored. Otherwise stores the object, then rebuilds the unit label with an optional
     * leading space followed by the type description.
     */
    public void setValueObject(ValueObject valueObject, boolean shouldAddSpaceInBitween) {
        if (valueObject == null) {
            return;
        }
        mValueObject = valueObject;

        mValueTypeLabel = shouldAddSpaceInBitween ? " " + mValueObject.getLabelForUserUnits() : mValueObject.getLabelForUserUnits();
        mFtvType.setText(mValueTypeLabel + mTypeDescription);

        DarioFormatter formatterForUserUnit = mValueObject.getNumberFormatterForUserUnits();

        boolean greaterThanZero = false;

        // Date formatters drop the 8-character limit, keep only the color filter, and size the
        // field to a sample date pattern. Other formatters size the field to their formatted
        // maximum, and those with a positive minimum treat zero or negative values as empty.
        if (formatterForUserUnit instanceof DarioDateFormatter) {
            if(mShouldApplyFilers) {
                mFetValue.setFilters(new InputFilter[]{filter});
            }
            if (mNeedMinWidth) {
                mFetValue.setMinWidth(Math.round(mFetValue.getPaint().measureText("dd MMM, yyyy")));
            }
        }
        else {
            if (mNeedMinWidth) {
                mFetValue.setMinWidth(Math.round(mFetValue.getPaint().measureText(formatterForUserUnit.format(formatterForUserUnit.getMaximum()))));
            }
            greaterThanZero = formatterForUserUnit.getMinimum() > 0;
        }

        // Example: with a formatter minimum of 1 and a stored 0, the field shows
        // mTextForEmptyValue and the unit label is hidden; a null value does the same for any
        // formatter. Both branches recolor with setLabelsBlack.
        if (mValueObject.getValueInUserUnits() != null && (!greaterThanZero || !(mValueObject.getValueInUserUnits().floatValue() <= 0))) {
            mFetValue.setText(formatterForUserUnit.format(mValueObject.getValueInUserUnits()));
            mFtvType.setVisibility(VISIBLE);

            setLabelsBlack();
        } else {
            mFetValue.setText(mTextForEmptyValue);
            mFtvType.setVisibility(GONE);
            setLabelsBlack();
        }
    }


    public void setValueObject(ValueObject valueObject) {
        setValueObject(valueObject, false);
    }


    @Override
    public void onClick(View v) {
        startEditing();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN is consumed: it opens the keyboard and re-enables the view, which also
        // recolors the labels. The outer view intercepts these touches while it is read-only.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startEditing();
            setEnabled(true);
            return true;
        }
        return false;
    }

    /**
     * Unlike setReadOnly, this only records the flag and greys the labels; focusability is
     * unchanged.
     */
    public void setmIsReadOnly(boolean mIsReadOnly) {
        this.mIsReadOnly = mIsReadOnly;
        setLabelsGray();
    }

    public void setTypeIsVertical(boolean isTypeVertical) {
        // The unit text's parent must be a LinearLayout. Vertical stacks the value over the unit,
        // both centered, with the value wrapping its content; horizontal puts the unit at the
        // bottom right and leaves the value's params as they are.
        LinearLayout superLinearLayout = (LinearLayout) mFtvType.getParent();

        if (isTypeVertical) {
            superLinearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams fetValueLayoutParam = (LinearLayout.LayoutParams) mFetValue.getLayoutParams();
            fetValueLayoutParam.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            fetValueLayoutParam.gravity=Gravity.CENTER_HORIZONTAL;
            mFetValue.setLayoutParams(fetValueLayoutParam);

            LinearLayout.LayoutParams ftvUnitLayoutParam = (LinearLayout.LayoutParams) mFtvType.getLayoutParams();
            ftvUnitLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
            mFtvType.setLayoutParams(ftvUnitLayoutParam);
        } else {
            superLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFtvType.getLayoutParams();
            layoutParams.gravity= Gravity.BOTTOM|Gravity.RIGHT;
            mFtvType.setLayoutParams(layoutParams);
        }

        requestLayout();
    }

    public void setTypeDescription(String typeDescription) {
        mTypeDescription = typeDescription;
        // Before setValueObject has built the label, only the description is stored; it appears
        // with the label later.
        if (mFtvType != null) {
            if (mValueTypeLabel != null) {
                mFtvType.setText(mValueTypeLabel + mTypeDescription);
            }
        }
    }

    public void setCustomColor(int customColor) {
        // Applies at once to both texts, units included, whatever mUseDifferentTextColorForUnits
        // says; setLabelsBlack reuses the stored color.
        mCustomColor = customColor;
        if (mFetValue != null) {
            mFetValue.setTextColor(mCustomColor);
        }

        if (mFtvType != null) {
            mFtvType.setTextColor(mCustomColor);
        }
    }

    public void setTextForEmptyValue(String text) {

        // Swaps the text only when the field is empty or still shows the old placeholder, so any
        // other displayed value is kept.
        if (mTextForEmptyValue.equals(mFetValue.getText().toString()) || mFetValue.getText().toString().isEmpty()) {
            mFetValue.setText(text);
            mFetValue.requestLayout();
        }
        mTextForEmptyValue = text;
    }

    public void changeColor(int textColor, int delay) {
        // Animates only toward a new color; the unit label follows only when it does not use its
        // own color.
        if (textColor != mCustomColor) {

            mCustomColor = textColor;
            if (mFetValue != null) {
                DarioAnimationUtils.changeTextColor(mFetValue, textColor, delay);
            }

            if(!mUseDifferentTextColorForUnits) {
                if (mFtvType != null) {
                    DarioAnimationUtils.changeTextColor(mFtvType, textColor, delay);
                }
            }
        }
    }

    public void removeFilters(){
        InputFilter[] noFilters = new InputFilter[]{};
        mFetValue.setFilters(noFilters);
        mFtvType.setFilters(noFilters);
    }

    public void setShouldApplyFilters(boolean shouldApplyFilters){
        mShouldApplyFilers = shouldApplyFilters;
        // Passing false strips the filters now; passing true reinstalls nothing here, and
        // setValueObject reads the flag again only for date formatters.
        if(!mShouldApplyFilers){
            removeFilters();
        }
    }
    public void setNeedMinWidth(boolean needMinWidth){

        // Read only by setValueObject, so it must be set before the object it should affect.
        mNeedMinWidth = needMinWidth;
    }

    public void setUnitsCustomTextColor(int mUnitsCustomTextColor) {
        // Stored only; like the flag below, it takes effect at the next setLabelsBlack or
        // changeColor call.
        this.mUnitsCustomTextColor = mUnitsCustomTextColor;
    }

    public void setUseDifferentTextColorForUnits(boolean mUseDifferentTextColorForUnits) {
        this.mUseDifferentTextColorForUnits = mUseDifferentTextColorForUnits;
    }

    public void setUnitValueUnitMargin(final int margin) {
        // The unit text's params must be MarginLayoutParams; this sets its left margin and
        // requests a layout pass.
        ViewGroup.MarginLayoutParams mlp = (MarginLayoutParams) mFtvType.getLayoutParams();
        if (mlp == null) {
            // layout params not assigned yet; retry after the view is laid out
            post(new Runnable() {
                @Override
                public void run() {
                    setUnitValueUnitMargin(margin);
                }
            });
        } else {
            mlp.leftMargin = margin;
            mFtvType.requestLayout();
        }
    }

}
