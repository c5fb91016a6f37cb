/*
 * Shows an action sheet where the user sets a pair of upper and lower values on two rulers, each
 * tied to its own input field, and returns both on save. The constructor inflates and attaches the
 * layout. init() then fills the labels, binds each ValueObject to its input view and passes the
 * ruler range, step and both starting values to the rulers view. The close button calls save(),
 * which reports the input views' current value objects to the listener and then hides the sheet.
 * init() has to run before save(), because save() reads the input view fields that init() assigns.
 */
package com.cynevia.darioandroid.popups.actionSheets;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.cynevia.darioandroid.BL.ValueObject3version.DarioDecimalFormatter;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.custom.HorizontalWheel.TwoRulesView;
import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;
import com.cynevia.darioandroid.utils.MathUtils;

public class TwoRulesActionSheet extends BaseActionSheet {
    private OnSaveListener mListener;
    private DarioInputValueView mUpperInputValue;
    private DarioInputValueView mLowerInputValue;

    public TwoRulesActionSheet(Context context) {
        super(context);
        // Inflated with no parent, so addContent() below is what places this content in the sheet.
        mContent = (RelativeLayout) mInflater.inflate(R.layout.two_rules_action_sheet, null);
        super.addContent();
    }

    public void init(String title, ValueObject upperValueObject, ValueObject lowerValueObject) {
        ((FontTextView) mContent.findViewById(R.id.title)).setText(title);
        ((FontTextView) mContent.findViewById(R.id.close)).setText(mResources.getString("DPCSaveButton"));
        TwoRulesView rulersView = (TwoRulesView) mContent.findViewById(R.id.rulers);
        ((FontTextView) mContent.findViewById(R.id.upper_title)).setText(mResources.getString("DPCUpperLabel"));
        ((FontTextView) mContent.findViewById(R.id.lower_title)).setText(mResources.getString("DPCLowerLabel"));

        mUpperInputValue = (DarioInputValueView) mContent.findViewById(R.id.upper_input_value);
        mUpperInputValue.setValueObject(upperValueObject);
        mLowerInputValue = (DarioInputValueView) mContent.findViewById(R.id.lower_input_value);
        mLowerInputValue.setValueObject(lowerValueObject);

        // The ruler range comes only from the upper value's formatter, so both rulers share one
        // minimum, maximum and step.
        float minValue = MathUtils.floor(upperValueObject.getNumberFormatterForUserUnits().getMinimum(), 1);
        float maxValue = upperValueObject.getNumberFormatterForUserUnits().getMaximum();
        // The step is one unit of the last shown decimal place. With 2 fraction digits, 1 is
        // divided by 10 twice, giving 0.01. With 0 digits the loop does not run and the step stays
        // 1.
        float stepValue = 1;
        int decimalDigits = ((DarioDecimalFormatter) upperValueObject.getNumberFormatterForUserUnits()).getMaximumFractionDigits();
        for (int i = 0; i < decimalDigits; i++) {
            stepValue /= 10;
        }

        // The input views are handed to the rulers view together with the start values, so the
        // rulers and the fields work on the same views.
        rulersView.prepare(minValue, maxValue, stepValue, upperValueObject.getValueInUserUnits().floatValue(), lowerValueObject.getValueInUserUnits().floatValue(), mUpperInputValue, mLowerInputValue);

        mContent.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    public void save() {
        if (mListener != null) {
            // The order is lower first, then upper, which matches the (low, high) parameters of
            // OnSaveListener.
            mListener.onSave(mLowerInputValue.getValueObject(), mUpperInputValue.getValueObject());
        }
        // The sheet hides even when no listener is set, so the values are dropped in that case.
        hide();
    }

    public void setOnSaveListener(OnSaveListener listener) {
        mListener = listener;
    }

    @Override
    protected int getScrollHeight() {
        // View.getHeight() is 0 until the container has been laid out.
        return mContent.findViewById(R.id.delete_sheet_container).getHeight();
    }

    public interface OnSaveListener {
        public void onSave(ValueObject lowValueObject, ValueObject highValueObject);
    }
}
