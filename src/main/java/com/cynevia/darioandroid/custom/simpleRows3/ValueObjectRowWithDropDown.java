/*
 * Reuses the drop-down behaviour of TextRowWithDropDown, including tap toggling and listeners, but
 * replaces the TextValueRow header with a ValueViewRow that holds a ValueObject. Its init override
 * builds the same root and container and inserts the ValueViewRow at index 0, so the parent's
 * header field stays null. The overridden setters and the ValueObject accessors forward to
 * mValueViewRow.
 */
package com.cynevia.darioandroid.custom.simpleRows3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.LinearLayoutWithAllTouchListener;
import com.cynevia.darioandroid.utils.MathUtils;

public class ValueObjectRowWithDropDown extends TextRowWithDropDown {
    /**
     * Assigned inside init, which runs during the parent constructor. The field has no
     * initializer, since one would run after init and overwrite the row.
     */
    protected ValueViewRow mValueViewRow;

    public void setValueObjectChangeListener(ValueViewRow.IValueObjectWasChanged iValueWasChanged) {
        mValueViewRow.setValueObjectChangeListener(iValueWasChanged);
    }

    public void showValueObjectView(boolean state) {
        mValueViewRow.showValueObjectView(state);
    }

    public ValueObjectRowWithDropDown(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValueObjectRowWithDropDown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the parent init completely, so needToHideImage is not consulted. The header height
     * comes from getValueViewRowHeightInDp and is converted to pixels, then rounded.
     */
    @Override
    protected void init(Context context) {
        mInflater = LayoutInflater.from(context);
        mRootLayout = (LinearLayout) mInflater.inflate(R.layout.text_row_with_dropdown_switcher_layout, null);
        mDropDownContainer = (LinearLayoutWithAllTouchListener) mRootLayout.findViewById(R.id.row_dropdown_container);
        mValueViewRow = getValueViewRow(context);

        mRootLayout.addView(mValueViewRow, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(MathUtils.convertDpToPixel(getValueViewRowHeightInDp(), context))));

        addView(mRootLayout);
    }

    /**
     * Factory hook for a custom header, called during construction before subclass fields are
     * initialised.
     */
    protected ValueViewRow getValueViewRow(Context context) {
        return new ValueViewRow(context);
    }

    /**
     * The parent method sets the view state and skips its null header, then the ValueViewRow gets
     * the same state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mValueViewRow != null) {
            mValueViewRow.setEnabled(enabled);
        }
    }

    @Override
    public void setImageResource(int newIconDecrwiptor) {
        mValueViewRow.setImageResource(newIconDecrwiptor);
    }

    @Override
    public void setInfoLabelText(String text) {
        mValueViewRow.setInfoLabel(text);
    }

    public void setInfoLabelTwoLine(int topLineStringId, int bottomLineStringId) {
        mValueViewRow.setInfoLabelTwoLine(topLineStringId, bottomLineStringId);
    }


    /**
     * Overloads rather than overrides the inherited setValue(String).
     */
    public void setValue(ValueObject valueObj) {
        mValueViewRow.setValue(valueObj);
    }

    public ValueObject getValueObject() {
        return mValueViewRow.getValueObject();
    }

    public void updateValueObjectFromText(String text) {
        mValueViewRow.updateValueObjectFromText(text);
    }

    @Override
    public void setStateTextColors(int colorEnabled, int colorDisabled) {
        mValueViewRow.setStateTextColors(colorEnabled, colorDisabled);
    }

    @Override
    public void hideSeparator() {
        mValueViewRow.hideSeparator();
    }

    @Override
    public void showSeparator() {
        mValueViewRow.showSeparator();
    }

    /**
     * Defaults to 54 dp, the same height TextRowWithDropDown uses for its header. Subclasses may
     * override it, but it is read during construction.
     */
    protected int getValueViewRowHeightInDp() {
        return 54;
    }
}
