/*
 * Lays out a sign-in form that also serves as a sign-up form, switching between the two modes by
 * showing or hiding its extra rows. init inflates the layout and wires each row. Each text row
 * gets a focus listener that routes to handleFocusChange and a validator that calls
 * RegistrationSettingsValidator. setState and setRegistrationInitialState change the mode and
 * report validity to the LoginActionsHandler. That handler must be set before the mode changes,
 * the keyboard actions fire or the validators run, because all of them call it without a null
 * check. updateLabels fills every row's texts from DarioResources.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.views;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.BuildConfig;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.registration.RegistrationRestoreUtils;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.ChooseListValuesHolder;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.LoginActionsHandler;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.RegistrationSettingsValidator;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.SettingsItemValidator;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.TermsAndConditionsSettingsItemView;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.email.RegisterInfo;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.views.phone.LoginSettingsPhoneItemView;
import com.cynevia.darioandroid.popups.actionSheets.BaseActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.ChooseActionSheet;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.NameInfo;
import com.cynevia.darioandroid.utils.phone.UserPhoneCheckHelper;

public class LogInSettingsView extends FrameLayout
{
    private LoginSettingsItemView mEmailItemView;
    private LoginSettingsPhoneItemView mPhoneItemView;
    private LoginSettingsItemView mPasswordItemView;
    private LoginSettingsItemView mConfirmPasswordItemView;

    private LoginSettingsItemView mNameItemView;

    private TermsAndConditionsSettingsItemView mTermsAndConditionsItemView;
    private LoginSettingsChooserView mDiabetesTypeItemView;

    /**
     * Holds the diabetes-type choices, built from two resource keys. Its values are loaded by
     * updateLabels, so the list is empty-handed until that runs.
     */
    private ChooseListValuesHolder mDiabetesTypeValuesHolder = new ChooseListValuesHolder("diabeteDatabaseValues", "diabeteDisplayValues");
    /**
     * Defaults to false, so the view starts in login mode. A first setState(false) therefore
     * changes nothing.
     */
    private boolean mIsRegistrationState;

    /**
     * Assigned only after the init sections have installed their validators. Those validators read
     * this field only when checkValidState runs, not while they are being set up.
     */
    private RegistrationSettingsValidator mRegistrationInfoValidator;
    private LoginActionsHandler mLoginActionsHandler;
    private ChooseActionSheet mChooseActionSheet;


    public LogInSettingsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    private void init(Context context)
    {
        // Must come first: every findViewById in the init sections looks up rows from this layout.
        inflate(context, R.layout.get_started_login_settings_view, this) ;

        initNameSection();
        initPhoneSection();
        initEmailSection();
        initPasswordSection();
        initConfirmPasswordSection();
        initDiabetesTypeSection();

        mTermsAndConditionsItemView = findViewById(R.id.get_started_terms_and_conditions_row);

        // The password row's separator starts hidden, to match login mode.
        applyInitialState();

        mRegistrationInfoValidator = new RegistrationSettingsValidator();

        // The delayed prefill below runs only when the environment name equals this exact string.
        // Every other build leaves the fields empty.
        if (BuildConfig.ENVIRONMENT.name().equals("com.cynevia.darioandroid.utils.DarioEnvironment.DEV"))
        {
            postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    mEmailItemView.setValueText("tester@mail.example");
                    mPasswordItemView.setValueText("PASSWORD_PLACEHOLDER");
                }
            }, 200);
        }
    }

    private void initNameSection()
    {
        mNameItemView = findViewById(R.id.get_started_name_row);
        mNameItemView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        // Focus changes act only in registration mode; see handleFocusChange.
        mNameItemView.setValueFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                handleFocusChange(mNameItemView, hasFocus);

            }
        });

        // Validation is delegated to the shared validator, which also receives the actions
        // handler.
        mNameItemView.setValidator(new SettingsItemValidator()
        {

            @Override
            public ValidationState checkValidState(CharSequence text)
            {
                SettingsItemValidator.ValidationState validState = mRegistrationInfoValidator.checkName(text, mLoginActionsHandler);

                return validState;
            }
        });
    }

    private void initEmailSection()
    {
        mEmailItemView = findViewById(R.id.get_started_email_row);
        mEmailItemView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS| InputType.TYPE_CLASS_TEXT);
        mEmailItemView.setValueFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                handleFocusChange(mEmailItemView, hasFocus);
            }
        });

        mEmailItemView.setValidator(new SettingsItemValidator()
        {

            @Override
            public ValidationState checkValidState(CharSequence text)
            {
                SettingsItemValidator.ValidationState validState = mRegistrationInfoValidator.checkEmail(text, mLoginActionsHandler);

                return validState;
            }
        });

    }

    private void initPhoneSection()
    {
        // The same pattern as the name row, but with a phone keypad and a length cap taken from
        // UserPhoneCheckHelper.
        mPhoneItemView = findViewById(R.id.get_started_phone_row);
        mPhoneItemView.setInputType(InputType.TYPE_CLASS_PHONE);
        mPhoneItemView.setValueMaxLength(UserPhoneCheckHelper.PHONE_NUMBER_MAX_LENGTH);

        mPhoneItemView.setValueFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Runs on both gaining and losing focus. The typed number is reformatted before
                // the dropdown is shown or hidden.
                mPhoneItemView.setValueText(UserPhoneCheckHelper.formatPhoneNumber(mPhoneItemView.getValueText()));
                handleFocusChange(mPhoneItemView, hasFocus);
            }
        });

        mPhoneItemView.setValidator(new SettingsItemValidator()
        {

            @Override
            public ValidationState checkValidState(CharSequence text)
            {
                // When the "IsPhoneEnabledForSignup" resource is not "1", the phone row always
                // reports VALID. A row the user cannot fill then never blocks registration.
                if (!"1".equals(Dario.getInstance().getDarioResources().getString("IsPhoneEnabledForSignup")))
                {
                    return ValidationState.VALID;
                }

                SettingsItemValidator.ValidationState validState = mRegistrationInfoValidator.checkPhoneNumber(text, mPhoneItemView.getRegion(), mLoginActionsHandler);
                return validState;
            }
        });

        // The same resource check hides the row at setup.
        if (!"1".equals(Dario.getInstance().getDarioResources().getString("IsPhoneEnabledForSignup")))
        {
            mPhoneItemView.setVisibility(View.GONE);
        }
    }

    private void initPasswordSection()
    {
        mPasswordItemView = findViewById(R.id.get_started_password_row);

        mPasswordItemView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mPasswordItemView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mPasswordItemView.setValueFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                handleFocusChange(mPasswordItemView, hasFocus);
            }
        });

        // The keyboard action on the password field starts a login only in login mode; in
        // registration mode it does nothing here. Returning false leaves the action unconsumed, so
        // the default IME handling still runs.
        mPasswordItemView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (!mIsRegistrationState)
                {
                    mLoginActionsHandler.login();
                }

                return false;
            }
        });

        mPasswordItemView.setValidator(new SettingsItemValidator()
        {

            @Override
            public ValidationState checkValidState(CharSequence text)
            {
                // The confirm row is passed along so the password check can take it into account.
                SettingsItemValidator.ValidationState validState = mRegistrationInfoValidator.checkPassword(text, mConfirmPasswordItemView, mLoginActionsHandler);
                return validState;
            }

            @Override
            public void onStateUpdated(ValidationState oldState, ValidationState newState)
            {
                // When the password is invalid, the confirm field is cleared and locked; when it
                // is valid, the field is unlocked. Together with the lock at the end of
                // initConfirmPasswordSection, the confirmation can be typed only after a valid
                // password.
                boolean isValid = newState.isValid();

                if (!isValid)
                {
                    // mConfirmPasswordItemView is assigned in initConfirmPasswordSection, after
                    // this section. This callback only reaches it later, once the password state
                    // changes.
                    mConfirmPasswordItemView.setValueText("");
                }

                mConfirmPasswordItemView.setEditable(isValid);
            }
        });

    }

    private void initConfirmPasswordSection()
    {
        mConfirmPasswordItemView = findViewById(R.id.get_started_confirm_password_row);

        mConfirmPasswordItemView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mConfirmPasswordItemView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mConfirmPasswordItemView.setValueFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                handleFocusChange(mConfirmPasswordItemView, hasFocus);
            }
        });

        mConfirmPasswordItemView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // In registration mode, the keyboard action on the last field submits the
                // registration. In login mode it is ignored.
                if (mIsRegistrationState)
                {
                    mLoginActionsHandler.register();
                }

                return false;
            }
        });

        mConfirmPasswordItemView.setValidator(new SettingsItemValidator()
        {
            @Override
            public ValidationState checkValidState(CharSequence text)
            {
                // Compared against the password text as it stands at validation time, not at
                // setup.
                SettingsItemValidator.ValidationState validState = mRegistrationInfoValidator.checkConfirmPassword(text, mPasswordItemView.getValueText(), mLoginActionsHandler);
                return validState;
            }
        });

        // Starts locked; only the password validator's onStateUpdated unlocks it.
        mConfirmPasswordItemView.setEditable(false);
    }

    private void initDiabetesTypeSection()
    {
        mDiabetesTypeItemView = findViewById(R.id.get_started_confirm_diabetes_type_row);

        mDiabetesTypeItemView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicks do nothing until setChooseActionSheet has supplied a sheet. The sheet and
                // all three listeners are set up again on every click.
                if (mChooseActionSheet != null)
                {
                    // The arrow is hidden while the sheet is open and shown again in onHidden.
                    mDiabetesTypeItemView.setArrowVisibilityState(false);

                    mChooseActionSheet.init(Dario.getInstance().getDarioResources().getString("DPDiabetesType"), mDiabetesTypeValuesHolder.getValues(), mDiabetesTypeValuesHolder.getSelectedItemIndex());

                    mChooseActionSheet.setOnSaveListener(new ChooseActionSheet.OnSaveListener()
                    {
                        @Override
                        public void onSave(int selectedItemIndex)
                        {
                            // Redraws the value only when the holder has a selection.
                            if (!mDiabetesTypeValuesHolder.isNoneSelected())
                            {
                                mDiabetesTypeItemView.setValueText(mDiabetesTypeValuesHolder.getSelectedValue());
                            }
                        }
                    });

                    mChooseActionSheet.setShowAndHideListener(new BaseActionSheet.ShowAndHideListener()
                    {

                        @Override
                        public void onHidden(int selectedItemIndex)
                        {
                            mDiabetesTypeItemView.setArrowVisibilityState(true);
                        }

                        @Override
                        public void onShown(int selectedItemIndex)
                        {

                        }
                    });

                    mChooseActionSheet.setOnSelectedListener(new ChooseActionSheet.OnSelectedListener()
                    {

                        @Override
                        public void onSelected(ChooseActionSheet chooseActionSheet, int position)
                        {
                            // Each pick updates the holder and the row at once, so the choice
                            // takes effect even before onSave.
                            mDiabetesTypeValuesHolder.setSelectedItem(position);
                            mDiabetesTypeItemView.setValueText(mDiabetesTypeValuesHolder.getSelectedValue());
                        }
                    });

                    mChooseActionSheet.show();
                }
            }
        });
    }


    /**
     * Animates the sign-up rows into view, then reports the validator's overall result. The
     * handler can then enable or disable the register action to match fields that may already be
     * filled. The email and password rows are shared by both modes, so they are not touched here.
     */
    private void switchToRegistrationMode()
    {
        mPasswordItemView.setSeparatorVisibilityState(true);
        mNameItemView.expand();
        mPhoneItemView.expand();
        mConfirmPasswordItemView.expand();
        mDiabetesTypeItemView.expand();
        mTermsAndConditionsItemView.expand();

        mLoginActionsHandler.onRegistrationInfoUpdate(mRegistrationInfoValidator.isValid());
    }

    private void switchToLoginMode()
    {
        // Open detail dropdowns are closed before their rows collapse, so none stays visible for a
        // hidden row.
        mNameItemView.hideDropDownView();
        mPhoneItemView.hideDropDownView();
        mEmailItemView.hideDropDownView();
        mPasswordItemView.hideDropDownView();
        mConfirmPasswordItemView.hideDropDownView();

        mPasswordItemView.setSeparatorVisibilityState(false);

        mNameItemView.collapse();
        mPhoneItemView.collapse();
        mConfirmPasswordItemView.collapse();
        mTermsAndConditionsItemView.collapse();
        mDiabetesTypeItemView.collapse();

        // Reports true unconditionally: the sign-up checks do not apply to login.
        mLoginActionsHandler.onRegistrationInfoUpdate(true);
    }

    private void applyInitialState()
    {
        mPasswordItemView.setSeparatorVisibilityState(false);
    }

    /**
     * Does nothing in login mode. In registration mode, gaining focus first hides an open action
     * sheet and then shows this row's details dropdown; losing focus hides the dropdown.
     */
    private void handleFocusChange(CollapsingDropDownItem valueItem, boolean hasFocus)
    {
        if (mIsRegistrationState)
        {
            if (hasFocus)
            {
                if(mChooseActionSheet != null && mChooseActionSheet.isActionSheetShown())
                {
                    mChooseActionSheet.hide();
                }
                valueItem.showDropDownView();
            }
            else
            {
                valueItem.hideDropDownView();
            }
        }
    }

    /**
     * Does nothing when the mode is unchanged, so the expand or collapse animations run only on a
     * real switch. For example, from login mode setState(true) expands the rows, and a second
     * setState(true) is ignored.
     */
    public void setState(boolean isRegistrationState)
    {
        if (this.mIsRegistrationState != isRegistrationState)
        {
            this.mIsRegistrationState = isRegistrationState;

            if (mIsRegistrationState)
            {
                switchToRegistrationMode();
            }
            else
            {
                switchToLoginMode();
            }
        }
    }

    public boolean isInRegistrationState()
    {
        return this.mIsRegistrationState;
    }

    /**
     * Sets registration mode directly, without setState's equality check. It expands the rows
     * instantly instead of animating them, then reports validity the same way
     * switchToRegistrationMode does.
     */
    public void setRegistrationInitialState()
    {
        mIsRegistrationState = true;

        mPasswordItemView.setSeparatorVisibilityState(true);
        mNameItemView.expandInstantly();
        mPhoneItemView.expandInstantly();
        mConfirmPasswordItemView.expandInstantly();
        mDiabetesTypeItemView.expandInstantly();
        mTermsAndConditionsItemView.expandInstantly();

        mLoginActionsHandler.onRegistrationInfoUpdate(mRegistrationInfoValidator.isValid());
    }

    public boolean isRegistrationState()
    {
        return this.mIsRegistrationState;
    }

    /**
     * Must run before the diabetes chooser has any values: it loads them into the holder and picks
     * the initial selection.
     */
    public void updateLabels(DarioResources resources)
    {
        String nameTitle = resources.getString("SUCNameLabel");
        mNameItemView.setLabelText(nameTitle);
        mNameItemView.setOptionalLabelText(resources.getString("SUCOptionalLabel"));

        // The name's label text doubles as its hint, and the details text comes from a separate
        // key. The phone, email and password rows follow the same pattern.
        mNameItemView.setHintText(nameTitle);
        mNameItemView.setDetailsText(resources.getString("GetStartedNameHint"));

        String phoneNumberTitle = resources.getString("PNPhoneNumberTitle");
        mPhoneItemView.setLabelText(phoneNumberTitle);
        mPhoneItemView.setHintText(phoneNumberTitle);
        mPhoneItemView.setDetailsText(resources.getString("PNInvalidPhoneDetailsMessage"));

        String emailLabel = resources.getString("LVEmailLabel");
        mEmailItemView.setLabelText(emailLabel);
        mEmailItemView.setHintText(emailLabel);
        mEmailItemView.setDetailsText(resources.getString("LVCMailHintLabel"));

        String passwordTitle = resources.getString("LVPasswordLabel");
        mPasswordItemView.setLabelText(passwordTitle);
        mPasswordItemView.setHintText(passwordTitle);
        String hint = resources.getString("SUCPassHintLabel");
        // Line breaks are stripped so the password hint shows as one run of text.
        mPasswordItemView.setDetailsText(hint.replaceAll("\n", ""));
        mConfirmPasswordItemView.setLabelText(resources.getString("CPVConfirmNewPasswordTitle"));

        // The confirm row reuses the password title as its hint, under its own label.
        mConfirmPasswordItemView.setHintText(passwordTitle);
        mConfirmPasswordItemView.setDetailsText(resources.getString("SUCConfirmPassHintLabel"));

        mDiabetesTypeValuesHolder.updateValues(resources);

        // With no prior selection, the last entry in the list becomes the default. For example,
        // with choices [A, B, C] the row shows C. An earlier selection is kept and simply redrawn
        // in the newly loaded texts.
        if (mDiabetesTypeValuesHolder.isNoneSelected())
        {
            mDiabetesTypeValuesHolder.setLastValueSelected();
            String lastvalue = mDiabetesTypeValuesHolder.getSelectedValue();
            mDiabetesTypeItemView.setValueText(lastvalue);
        }
        else
        {
            mDiabetesTypeItemView.setValueText(mDiabetesTypeValuesHolder.getSelectedValue());
        }

        mDiabetesTypeItemView.setLabelText(resources.getString("DPDiabetesType"));

        mTermsAndConditionsItemView.updateLabels(resources);
    }

    public String getPassword()
    {
        return mPasswordItemView.getValueText();
    }
    
    public String getEmail()
    {
        return mEmailItemView.getValueText();
    }

    public String getConfirmPassword()
    {
        return mConfirmPasswordItemView.getValueText();
    }

    /**
     * Returns the database-side key of the selection, not the displayed text that getValueText
     * shows.
     */
    public String getDiabetesTypeKey()
    {
        return mDiabetesTypeValuesHolder.getSelectedKey();
    }

    public void setEmail(String email)
    {
        mEmailItemView.setValueText(email);
    }

    public void setOnTermsAndConditionsLinkClickListener(View.OnClickListener onClickListener)
    {
        mTermsAndConditionsItemView.setOnClickListener(onClickListener);
    }

    public void setLoginActionsHandler(LoginActionsHandler loginActionsHandler)
    {
        this.mLoginActionsHandler = loginActionsHandler;
    }

    public String getName()
    {
        return mNameItemView.getValueText();
    }

    /**
     * Derives a NameInfo from the raw name-row text through DarioUtils.getNameInfo.
     */
    public NameInfo getNameInfo()
    {
        return DarioUtils.getNameInfo(getName());
    }

    public String getPhone()
    {
        return mPhoneItemView.getValueText();
    }

    /**
     * Taken from the phone row and used alongside getPhone, as the phone validator does.
     */
    public String getRegion()
    {
        return mPhoneItemView.getRegion();
    }

    /**
     * Fills in the email and locks it; reset is the only place here that unlocks it again.
     */
    public void setUriPendingModeForUser(String email)
    {
       setEmail(email);
       mEmailItemView.setEditable(false);
    }

    /**
     * Clears the five text rows and unlocks the email. The diabetes selection and the current mode
     * are left as they are.
     */
    public void reset()
    {
        mNameItemView.setValueText("");
        mEmailItemView.setValueText("");
        mPhoneItemView.setValueText("");
        mPasswordItemView.setValueText("");
        mConfirmPasswordItemView.setValueText("");
        mEmailItemView.setEditable(true);
    }

    public void restoreRegistrationSession()
    {
        // Does nothing when there is no saved session or when RegistrationRestoreUtils rejects it.
        RegisterInfo registerInfo = RegistrationRestoreUtils.getInterruptedRegistrationSession();

        if (registerInfo != null && RegistrationRestoreUtils.isRegistrationInfoValid(registerInfo))
        {
            String name = registerInfo.getName();
            String lastName = registerInfo.getLastName();

            // Both name parts present are joined with personal_profile_name_format. Only a last
            // name uses it alone, and only a first name uses it alone. When both are empty, the
            // name row keeps its current text.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(lastName))
            {
                this.mNameItemView.setValueText(String.format(getResources().getString(R.string.personal_profile_name_format), name, lastName));
            }
            else if (TextUtils.isEmpty(name))
            {
                if (!TextUtils.isEmpty(lastName))
                {
                    this.mNameItemView.setValueText(lastName);
                }
            }
            else if (!TextUtils.isEmpty(name))
            {
                this.mNameItemView.setValueText(name);
            }
            setEmail(registerInfo.getEmail());
            // The saved password fills both fields, so the confirmation matches it.
            this.mPasswordItemView.setValueText(registerInfo.getPassword());
            this.mConfirmPasswordItemView.setValueText(registerInfo.getPassword());
        }
    }

    /**
     * Optional; without a sheet, the diabetes row ignores clicks and handleFocusChange skips
     * hiding it.
     */
    public void setChooseActionSheet(ChooseActionSheet chooseActionSheet)
    {
        this.mChooseActionSheet = chooseActionSheet;
    }
}
