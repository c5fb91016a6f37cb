/*
 * Shows a settings row with a label, a value text and an arrow icon, and displays a placeholder
 * string whenever the stored value is null or empty. The raw value is kept apart from the
 * displayed text. After changing the text, the state or the placeholders, setValue, setEnabled and
 * setStateEmptyStrings each re-run the same placeholder check. The nested stub subclass skips
 * inflation and turns every public operation into a no-op.
 */
package com.cynevia.darioandroid.custom.simpleRows3;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;

public class SettingsTextValueRow extends RelativeLayout {

    /**
     * Both placeholders start as the same resource string, and setStateEmptyStrings lets the
     * enabled and disabled states differ. These initializers can call getResources() because field
     * initializers run after the View super constructor returns and before init.
     */
    private String disabledEmptyStr = getResources().getString(R.string.personal_profile_empty_row);
    private String enabledEmptyStr = getResources().getString(R.string.personal_profile_empty_row);
    private int mTextColorEnabled = getResources().getColor(R.color.dario_t3);
    private int mTextColorDisabled = getResources().getColor(R.color.dario_t6);
    /**
     * Raw value as last passed to setValue. It is null until then, so getValue never returns the
     * placeholder text.
     */
    private String value;

    protected RelativeLayout mRootLayout;
    protected ImageView mArrow;
    private TextView mValue;
    private FontTextView mInfo;

    public SettingsTextValueRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SettingsTextValueRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Called from the constructor, so an override in a subclass runs before that subclass's own
     * field initializers. Inflating with this as parent and attachToRoot true returns the parent,
     * so mRootLayout is this row itself, and findViewById then searches the inflated children.
     */
    protected void init(Context context) {
        mRootLayout = (RelativeLayout) (((LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE))
                .inflate(getLayout(), this, true));
        mValue = (TextView) findViewById(R.id.value);
        mInfo = (FontTextView) findViewById(R.id.info_title);
        mArrow = (ImageView) findViewById(R.id.arrow);
        value = null;
    }

    /**
     * Overridable layout resource. It needs views with ids value, info_title and arrow, cast here
     * to TextView, FontTextView and ImageView, plus separator for hideSeparator and showSeparator.
     */
    protected int getLayout() {
        return R.layout.account_settings_menu_item_layout3;
    }

    /**
     * Shows the value and remembers it, then lets updateEmptyString overwrite the text with the
     * placeholder when value is null or "". getValue still returns that original null or "".
     */
    public void setValue(String value) {
        mValue.setText(value);
        this.value = value;
        updateEmptyString();
    }

    /**
     * The password transformation stays on the value view, so later setValue calls on this row are
     * masked as well.
     */
    public void setProtectedValue(String value) {
        mValue.setTransformationMethod(PasswordTransformationMethod.getInstance());
        setValue(value);
    }

    public String getValue() {
        return value;
    }

    public void setInfo(String info) {
        mInfo.setText(info);
    }

    /**
     * GONE is downgraded to INVISIBLE so the arrow keeps occupying its space. For example, passing
     * View.GONE hides the icon but leaves its slot, while VISIBLE and INVISIBLE pass through
     * unchanged.
     */
    public void setImageVisibility(int visibility) {
        mArrow.setVisibility(visibility == View.GONE ? View.INVISIBLE : visibility);
    }

    public void setOnImageClickListener(@NonNull View.OnClickListener listener) {
        mArrow.setOnClickListener(listener);
    }

    public void setImageResource(int newIconDecrwiptor) {
        mArrow.setImageResource(newIconDecrwiptor);
    }

    /**
     * Swaps the value colour, then refreshes the placeholder, since getEmptyString picks the
     * enabled or disabled string from isEnabled().
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mValue.setTextColor(enabled ? mTextColorEnabled : mTextColorDisabled);
        updateEmptyString();
    }

    /**
     * Only touches the text when there is no real value. A non-empty value stays as setValue
     * displayed it.
     */
    private void updateEmptyString() {
        if (value == null || value.isEmpty()) {
            mValue.setText(getEmptyString());
        }
    }

    private String getEmptyString() {
        return isEnabled() ? enabledEmptyStr : disabledEmptyStr;
    }

    public void hideSeparator() {
        findViewById(R.id.separator).setVisibility(GONE);
    }

    public void showSeparator() {
        findViewById(R.id.separator).setVisibility(VISIBLE);
    }

    /**
     * Applied at once through updateEmptyString, so a row that is already empty switches to the
     * new placeholder immediately.
     */
    public void setStateEmptyStrings(String enabledEmptyStr, String disabledEmptyStr) {
        this.enabledEmptyStr = enabledEmptyStr;
        this.disabledEmptyStr = disabledEmptyStr;
        updateEmptyString();
    }

    /**
     * Subclass whose init inflates nothing, so it has no child views. Every overridden method does
     * nothing and getValue returns an empty string. Its setEnabled does not call super, so even
     * the view's own enabled flag is left unchanged.
     */
    public static class SettingsTextValueRowStub extends SettingsTextValueRow {

        public SettingsTextValueRowStub(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SettingsTextValueRowStub(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected int getLayout() {
            return super.getLayout();
        }

        @Override
        protected void init(Context context) {

        }

        @Override
        public void setValue(String value) {

        }

        @Override
        public void setProtectedValue(String value) {

        }

        @Override
        public String getValue() {
            return "";
        }

        @Override
        public void setInfo(String info) {

        }

        @Override
        public void setImageVisibility(int visibility) {

        }

        @Override
        public void setImageResource(int newIconDecrwiptor) {

        }

        @Override
        public void setOnImageClickListener(@NonNull View.OnClickListener listener) {

        }

        @Override
        public void setEnabled(boolean enabled) {

        }

        @Override
        public void hideSeparator() {

        }

        @Override
        public void showSeparator() {

        }

        @Override
        public void setStateEmptyStrings(String enabledEmptyStr, String disabledEmptyStr) {

        }
    }
}
