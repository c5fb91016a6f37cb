/*
 * A form row that pairs a label, an optional label and an editable value field with a collapsible
 * details text beneath it. The layout is inflated from getLayoutId() during init, and the details
 * text is registered as the drop-down content. Once a validator is set, it rewrites the details
 * text on every edit, and also when the LoginStateCheckable method checkState() is called from
 * outside. Subclasses can supply a different layout by overriding getLayoutId(), but that layout
 * must contain the same view ids.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.appsee.Appsee;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.registration.LoginEditTextView;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.SettingsItemValidator;

public class LoginSettingsItemView extends CollapsingDropDownItem implements LoginStateCheckable {
    private TextView mLabelView;
    private TextView mOptionalLabelView;
    protected LoginEditTextView mEditValueView;
    private TextView mDetailsTextView;
    private View mSeparator;

    /**
     * Stays null until setValidator is called, so edits and checkState() do nothing to the details
     * text before then.
     */
    private SettingsItemValidator mValidator;


    public LoginSettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        // Uses the overridable getLayoutId(), so a subclass layout is inflated here and must
        // define all four ids looked up below.
        inflate(context, getLayoutId(), this);
        mLabelView = (TextView) findViewById(R.id.get_started_login_settings_value_label);
        mOptionalLabelView = (TextView) findViewById(R.id.get_started_login_settings_value_label_optional);
        mEditValueView = (LoginEditTextView) findViewById(R.id.get_started_login_settings_value_field);
        mSeparator = findViewById(R.id.get_started_login_settings_item_separator);

        mEditValueView.checkClearButtonVisibilityForced();

        setDropDownView(initDropDownView(context));

        // Tells the Appsee session-recording library to treat the value field as sensitive.
        Appsee.markViewAsSensitive(mEditValueView);
    }

    /**
     * Inflating with a null root returns the inflated view itself, which is why the result can be
     * cast straight to TextView.
     */
    private View initDropDownView(Context context) {
        mDetailsTextView = (TextView) inflate(context,
                R.layout.get_started_login_settings_item_details_layout, null);
        return mDetailsTextView;
    }

    public void setLabelText(String labelText) {
        mLabelView.setText(labelText);
    }

    public void setOptionalLabelText(String optionalLabelText) {
        // Nothing in this class hides the optional label again once it has been shown.
        mOptionalLabelView.setVisibility(VISIBLE);
        mOptionalLabelView.setText(optionalLabelText);
    }

    public void setTransformationMethod(TransformationMethod method) {
        mEditValueView.setTransformationMethod(method);
    }

    public void setInputType(int type) {
        mEditValueView.setInputType(type);
    }

    public String getValueText() {
        return mEditValueView.getText();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        mEditValueView.setOnEditorActionListener(listener);
    }

    public void setValueText(String valueText) {
        mEditValueView.setText(valueText);
        // Places the cursor after the new text so that typing continues at the end of the value.
        mEditValueView.moveCursorToTheEnd();
    }

    public void setDetailsText(String detailsText) {
        mDetailsTextView.setText(detailsText);
    }

    public void setHintText(String hintText) {
        mEditValueView.setHintText(hintText);
    }

    public void setValueFocusChangeListener(View.OnFocusChangeListener listener) {
        mEditValueView.setEditValueFocusChangeListener(listener);
    }

    public void setSeparatorVisibilityState(boolean visibilityState) {
        mSeparator.setVisibility(visibilityState ? VISIBLE : GONE);
    }

    /**
     * Installs a watcher on the value field that re-validates on every text change, passing the
     * live text and the details view for the validator to update.
     */
    public void setValidator(SettingsItemValidator validator) {
        this.mValidator = validator;

        mEditValueView.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mValidator != null) {
                    mValidator.checkState(s, mDetailsTextView);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void setValueMaxLength(int maxLength) {
        mEditValueView.setLengthLimit(maxLength);
    }

    public void setEditable(boolean editable) {
        mEditValueView.setEditable(editable);
    }

    /**
     * Runs the same validation as the watcher, but on demand against the current text.
     */
    @Override
    public void checkState() {
        if (mValidator != null) {
            mValidator.checkState(mEditValueView.getText(), mDetailsTextView);
        }
    }

    /**
     * Subclasses override this to swap the layout that init inflates.
     */
    protected int getLayoutId() {
        return R.layout.get_started_login_settings_item_layout;
    }
}
