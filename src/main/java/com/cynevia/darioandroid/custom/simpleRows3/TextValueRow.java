/*
 * Renders a header row with an info label, a value text, an arrow icon and a separator, inflated
 * from getLayout() directly into itself. A flag tracks whether a real value has ever been set, and
 * setValue can only clear it. setEnabled switches the text colour and uses the flag to decide
 * whether to overwrite the value text with the empty-row placeholder.
 */
package com.cynevia.darioandroid.custom.simpleRows3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;

public class TextValueRow extends RelativeLayout {
    private int mTextColorEnabled = getResources().getColor(R.color.dario_t3);
    private int mTextColorDisabled = getResources().getColor(R.color.dario_t6);

    protected RelativeLayout mRootLayout;
    private FontTextView mValue;
    private FontTextView mInfo;
    private ImageView mArrow;
    /**
     * True until setValue receives something other than null, "-" or "select", and it never
     * becomes true again. For example, setValue("5") then setValue("-") still leaves it false.
     */
    private boolean mIsEmpty;

    public TextValueRow(Context context) {
        this(context, null);
    }

    public TextValueRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextValueRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mRootLayout = (RelativeLayout) (((LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE))
                .inflate(getLayout(), this, true));

        mValue = (FontTextView) findViewById(R.id.value);
        mInfo = (FontTextView) findViewById(R.id.info_title);
        mArrow = (ImageView) findViewById(R.id.arrow);
        mIsEmpty = true;
    }

    protected int getLayout() {
        return R.layout.text_value_row_menu_item_layout3;
    }

    /**
     * The text is always shown as given, placeholders included; only the flag depends on the
     * value.
     */
    public void setValue(String value) {
        mValue.setText(value);

        if (value != null && !value.equals("-") && !value.equals("select")) {
            mIsEmpty = false;
        }
    }

    /**
     * Reads the displayed text, so after setEnabled on an empty row this returns the placeholder
     * string rather than what was last passed to setValue.
     */
    public String getValue() {
        return mValue.getText().toString();
    }

    public void setInfo(String info) {
        mInfo.setText(info);
    }

    /**
     * GONE is passed through unchanged, so unlike SettingsTextValueRow the arrow gives up its
     * space.
     */
    public void setImageVisibility(int visibility) {
        mArrow.setVisibility(visibility);
    }

    public void setImageResource(int newIconDecrwiptor) {
        mArrow.setImageResource(newIconDecrwiptor);
    }

    /**
     * Applies the colour for the new state. While the row is still empty, the value text is
     * replaced by the placeholder, which discards a "-" or "select" shown by setValue.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mValue.setTextColor(enabled ? mTextColorEnabled : mTextColorDisabled);
        if (mIsEmpty) {
            mValue.setText(getResources().getString(R.string.personal_profile_empty_row));
        }
    }

    public void hideSeparator() {
        findViewById(R.id.separator).setVisibility(GONE);
    }

    public void showSeparator() {
        findViewById(R.id.separator).setVisibility(VISIBLE);
    }

    /**
     * Only stores the colours; they take effect on the next setEnabled call.
     */
    public void setStateTextColors(int colorEnabled, int colorDisabled) {
        mTextColorEnabled = colorEnabled;
        mTextColorDisabled = colorDisabled;
    }
}
