/*
 * A compact layout showing one insulin amount and its unit label, bound to a ValueObject.
 * setValueObject pushes the object's unit label and formatted user-unit value into the two text
 * views. updateValueObjectFromText goes the other way, parsing typed text into the object and
 * rewriting the shown text in the formatter's form. changeTextColor animates both texts together.
 */
package com.cynevia.darioandroid.fragments.entry.insulin;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.BL.ValueObject3version.DarioFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;

public class InsulinValueView extends RelativeLayout {

    private TextView mValueView;
    private TextView mUnitsView;

    private ValueObject mValueObject;

    public InsulinValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflates the child layout into this view; the value and units ids must exist in it.
        inflate(context, R.layout.entry_insulin_value_view, this);
        mValueView = (TextView) findViewById(R.id.entry_insulin_value);
        mUnitsView = (TextView) findViewById(R.id.entry_insulin_units);
    }

    public void setValue(String value) {
        mValueView.setText(value);
    }

    public void setUnits(String value) {
        mUnitsView.setText(value);
    }

    public void changeTextColor(int color, int duration) {
        DarioAnimationUtils.changeTextColor(mValueView, color, duration);
        DarioAnimationUtils.changeTextColor(mUnitsView, color, duration);
    }

    public ValueObject getValueObject() {
        return mValueObject;
    }

    /**
     * A null object is stored while the texts keep what they showed. An object with no user-unit
     * value, or no formatter, updates only the unit label.
     */
    public void setValueObject(ValueObject valueObject) {
        mValueObject = valueObject;
        if (mValueObject == null) {
            return;
        }
        setUnits(mValueObject.getLabelForUserUnits());
        DarioFormatter formatter = mValueObject.getNumberFormatterForUserUnits();
        if (mValueObject.getValueInUserUnits() != null && formatter != null) {
            setValue(formatter.format(mValueObject.getValueInUserUnits()));
        }
    }

    /**
     * Empty text clears the user-unit value but leaves the shown text unchanged.
     */
    public void updateValueObjectFromText(String text) {
        if (TextUtils.isEmpty(text)) {
            if (mValueObject != null) {
                mValueObject.setValueInUserUnits(null);
            }
        } else {
            // This branch reads mValueObject without a null check, so a value object must be set
            // before non-empty text arrives.
            Number previousNumber = mValueObject.getValueInUserUnits();
            DarioFormatter formatter = mValueObject.getNumberFormatterForUserUnits();
            // Commas become dots before parsing, so "1,5" is read like "1.5".
            Number number = formatter.parse(text.replace(',', '.'));
            // Unparseable text falls back. With no earlier value, the object becomes 0 and the
            // field is blanked. Otherwise the earlier value, passed through getInRangeValue, is
            // stored again and redisplayed.
            if (number == null) {
                if (previousNumber == null) {
                    mValueObject.setValueInUserUnits(0);
                    setValue("");
                } else {
                    number = mValueObject.getNumberFormatterForUserUnits().getInRangeValue(previousNumber);
                    mValueObject.setValueInUserUnits(number);
                    setValue(formatter.format(number));
                }
            } else {
                mValueObject.setValueInUserUnits(number);
                setValue(formatter.format(number));
            }
        }
    }
}
