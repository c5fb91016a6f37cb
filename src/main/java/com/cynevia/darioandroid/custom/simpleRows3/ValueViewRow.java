/*
 * Builds a list row as a FrameLayout that inflates the layout chosen by getLayout(), finds the
 * value view, info title, arrow image and separator by id, and adds the inflated root as its only
 * child. Values reach the embedded DarioInputValueView through the setValue overloads. Each
 * overload then runs updateFontSize, so the value text can switch between the configured size and
 * the dario_ts6 dimension when the value is empty. The row registers itself as the value view's
 * listener and forwards only onValueChanged to an IValueObjectWasChanged callback. State colors,
 * empty-value strings and text sizes are kept in fields and pushed to the value view when they
 * change.
 */
package com.cynevia.darioandroid.custom.simpleRows3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynevia.darioandroid.BL.ValueObject3version.DarioInputValueViewListener;
import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.custom.darioInputValueView3version.DarioInputValueView;
import com.cynevia.darioandroid.utils.DisplayUtils;

public class ValueViewRow extends FrameLayout implements DarioInputValueViewListener {

    protected ViewGroup mRootLayout;

    protected DarioInputValueView mValueView;

    protected FontTextView mInfo;

    protected ImageView mImage;

    protected LayoutInflater mInflater;

    protected View mSeparator;

    /**
     * Both sizes stay at -1 until setTextSizes stores real ones. updateFontSize passes them on as
     * they are, so -1 reaches the value view if resizing is on before setTextSizes is called.
     */
    protected float mValueTextSize = -1;
    protected float mTypeTextSize = -1;
    //when mResizeEmptyStrings is true, the size of the text changes if the empty line has changed to a line with data (and vice versa)
    protected boolean mResizeEmptyStrings = false;

    /**
     * Read from resources during field initialization, before the constructor body runs.
     * setEnabled and setStateTextColors pick between these two colors.
     */
    protected int mTextColorEnabled = getResources().getColor(R.color.dario_t3);
    protected int mTextColorDisabled = getResources().getColor(R.color.dario_t6);

    /**
     * Text the value view shows when it has no value, chosen by state in setEnabled. Both start as
     * the same resource string, so the empty text differs by state only after
     * setStateEmptyStrings.
     */
    protected String mTextEnabled = getResources().getString(R.string.personal_profile_empty_row);
    protected String mTextDisabled = getResources().getString(R.string.personal_profile_empty_row);


    public interface IValueObjectWasChanged {
        void onValueObjectWasChange();
    }

    protected IValueObjectWasChanged mValueObjectChangeListener;

    public void setValueObjectChangeListener(IValueObjectWasChanged mValueObjectChangeListener) {
        this.mValueObjectChangeListener = mValueObjectChangeListener;
    }

    /**
     * Evaluated once during field initialization, before any subclass field is assigned, so an
     * override of isDisableValueView must not read subclass instance fields. When it is true,
     * mValueView stays null and showValueObjectView returns at once.
     */
    protected final boolean disableValueView = isDisableValueView();

    public ValueViewRow(Context context) {
        this(context, null);
    }

    public ValueViewRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValueViewRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBase(context);
    }

    /**
     * Runs from the constructor, so a getLayout() override runs before subclass fields are set.
     * Inflating with a null parent drops the root's XML layout parameters, so addView gives it
     * FrameLayout defaults.
     */
    protected void initBase(Context context) {
        mInflater = LayoutInflater.from(context);
        mRootLayout = (ViewGroup) mInflater.inflate(getLayout(), null);
        if (!disableValueView) {
            mValueView = (DarioInputValueView) mRootLayout.findViewById(R.id.value_view);
            // The row receives all of the value view's callbacks, but only onValueChanged does
            // anything here.
            mValueView.setListener(this);
        }
        mInfo = (FontTextView) mRootLayout.findViewById(R.id.info_title);
        mImage = (ImageView) mRootLayout.findViewById(R.id.arrow);
        // A layout may lack a separator, which is why hideSeparator and showSeparator check it for
        // null.
        mSeparator = mRootLayout.findViewById(R.id.separator);
        addView(mRootLayout);
    }

    public void showValueObjectView(boolean show) {
        if (disableValueView) {
            return;
        }
        if (show) {
            mValueView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the value view's space, so the rest of the row does
            // not shift.
            mValueView.setVisibility(INVISIBLE);
        }
    }

    public void setValue(DarioInputValueView valueView, ValueObject valueObject) {
        valueView.setValueObject(valueObject);
        updateFontSize(valueView);
    }

    public void setValue(DarioInputValueView valueView, ValueObject valueObject, boolean isOver18) {
        valueView.setValueObject(valueObject, isOver18);
        updateFontSize(valueView);
    }

    public void setValue(ValueObject valueObject) {
        setValue(mValueView, valueObject);
    }

    public void setValue(ValueObject valueObject, boolean isOver18) {
        setValue(mValueView, valueObject, isOver18);
    }

    protected void updateFontSize() {
        updateFontSize(mValueView);
    }

    /**
     * Does nothing unless resizing is enabled. A value counts as present only when its system-unit
     * value is non-null and above zero, and then mValueTextSize is used. For example, 5.2 keeps
     * mValueTextSize, while 0, a negative number, a null number or a null value object sets the
     * value size to the dario_ts6 dimension. The type size stays mTypeTextSize in both cases.
     */
    protected void updateFontSize(DarioInputValueView valueView) {
        if (!shouldResizeEmptyStrings()) {
            return;
        }

        if (valueView.getValueObject() != null) {
            Number num = valueView.getValueObject().getValueInSystemUnits();
            if (num != null && num.floatValue() > 0) {
                valueView.setTextSizes(mValueTextSize, mTypeTextSize);
                return;
            }
        }

        valueView.setTextSizes(getResources().getDimension(R.dimen.dario_ts6), mTypeTextSize);
    }

    public void setInfoLabel(String text) {
        mInfo.setText(text);
    }

    public void setInfoLabelTwoLine(int maxWidth, int maxTextLength) {
        DisplayUtils.setWidthForMaxTextLength(mInfo, maxWidth, maxTextLength);
    }

    public void updateValueObjectFromText(String text) {
        updateValueObjectFromText(mValueView, text);
    }

    public void updateValueObjectFromText(DarioInputValueView valueView, String text) {
        valueView.updateValueObjectFromText(text);
    }

    public ValueObject getValueObject() {
        return mValueView.getValueObject();
    }

    /**
     * Applies the color and empty-value text for the new state, then reruns updateFontSize because
     * the shown empty text may have changed.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mValueView.setTextColor(enabled ? mTextColorEnabled : mTextColorDisabled);
        mValueView.setTextForEmptyValue(enabled ? mTextEnabled : mTextDisabled);
        updateFontSize();
    }

    public void setImageResource(int resourceId) {
        mImage.setVisibility(VISIBLE);
        mImage.setImageResource(resourceId);
    }

    /**
     * Acts only when the image is visible, so setImageResource must come first. If the image has
     * no layout parameters yet, the call is posted again and repeats until they exist or the image
     * stops being visible.
     */
    public void setImageSize(final int width, final int height) {
        if (mImage.getVisibility() != VISIBLE) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = mImage.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;
            mImage.requestLayout();
        } else {
            mImage.post(new Runnable() {
                @Override
                public void run() {
                    setImageSize(width, height);
                }
            });
        }
    }

    public void setImageOnClickListener(OnClickListener onClickListener) {
        mImage.setOnClickListener(onClickListener);
    }

    /**
     * With RelativeLayout parameters, the value view loses its left alignment and is pinned to the
     * parent's right edge at a fixed pixel width. Here -1 is RelativeLayout.TRUE. Any other
     * parameter type is cast to LinearLayout.LayoutParams, so the value view must sit in one of
     * these two layouts. In the linear case only the width and left margin change.
     */
    public void setValueWidthAndAlignToRight(int widthInPx) {
        if (mValueView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mValueView.getLayoutParams();
            params.leftMargin = 0;
            params.width = widthInPx;
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            mValueView.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mValueView.getLayoutParams();
            params.leftMargin = 0;
            params.width = widthInPx;
            mValueView.setLayoutParams(params);
        }
    }

    public void setValueWidthAndAlignToRightInPx(int width) {
        setValueWidthAndAlignToRight(width);
    }

    public void setNeedMinWidth(boolean needMinWidth) {
        mValueView.setNeedMinWidth(needMinWidth);
    }

    /**
     * The callback takes no arguments, so a listener reads the new value through getValueObject.
     */
    @Override
    public void onValueChanged(DarioInputValueView view, ValueObject valueObject) {
        if (mValueObjectChangeListener != null)
            mValueObjectChangeListener.onValueObjectWasChange();
    }

    public void hideSeparator() {
        if (mSeparator != null)
            mSeparator.setVisibility(GONE);
    }

    public void showSeparator() {
        if (mSeparator != null)
            mSeparator.setVisibility(VISIBLE);
    }

    @Override
    public void onEditStart(DarioInputValueView view) {
    }

    @Override
    public void onEditDone(DarioInputValueView view) {
    }

    @Override
    public void onEnteredNumberOutOfRange(String text, String message) {
    }

    /**
     * Applies at once, choosing the color by the value view's own enabled flag rather than by the
     * row's.
     */
    public void setStateTextColors(int textColorEnabled, int textColorDisabled) {
        mTextColorEnabled = textColorEnabled;
        mTextColorDisabled = textColorDisabled;
        mValueView.setTextColor(mValueView.isEnabled() ? mTextColorEnabled : mTextColorDisabled);
    }

    /**
     * The strings are only stored here and reach the value view on the next setEnabled call.
     * updateFontSize still runs now.
     */
    public void setStateEmptyStrings(String enabled, String disabled) {
        mTextEnabled = enabled;
        mTextDisabled = disabled;
        updateFontSize();
    }

    /**
     * Stores the sizes for non-empty values and applies them directly. updateFontSize may then
     * replace the value size if the current value is empty and resizing is on.
     */
    public void setTextSizes(float valueTextSize, float typeTextSize) {
        mValueTextSize = valueTextSize;
        mTypeTextSize = typeTextSize;
        mValueView.setTextSizes(valueTextSize, typeTextSize);
        updateFontSize();
    }

    public boolean shouldResizeEmptyStrings() {
        return mResizeEmptyStrings;
    }

    /**
     * Takes effect at the next updateFontSize, which runs from setValue, setEnabled,
     * setStateEmptyStrings and setTextSizes.
     */
    public void setResizeEmptyStrings(boolean mResizeEmptyStrings) {
        this.mResizeEmptyStrings = mResizeEmptyStrings;
    }

    /**
     * initBase looks up value_view in this layout unless isDisableValueView returns true, so an
     * overriding layout needs that id.
     */
    protected int getLayout() {
        return R.layout.value_view_menu_item_layout3version;
    }

    protected boolean isDisableValueView() {
        return false;
    }
}
