package com.cynevia.darioandroid.fragments.registration.signup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.ChooseListValuesHolder;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.views.phone.SignInPhoneComponent;
import com.cynevia.darioandroid.fragments.registration.signup.view.SingUpEditTextWithValidationView;
import com.cynevia.darioandroid.fragments.registration.signup.viewmodel.SignInPersonalDetailsViewModel;
import com.cynevia.darioandroid.fragments.registration.signup.viewmodel.SignInViewModelFactory;

/**
 * Second sign-up step: the user's name, phone and diabetes type, after the email and password
 * that the first step passes in its arguments. Create account hands all of them on to the host
 * activity; it is enabled once a name is entered. A link opens the terms of use.
 */
public class SignUpDetailsFragment extends BaseSignUpFragment {

    public static final String ARG_EMAIL = "email";
    public static final String ARG_PASSWORD = "password";

    private SignInPersonalDetailsViewModel viewModel;
    private final ChooseListValuesHolder diabetesTypes = new ChooseListValuesHolder("diabeteDatabaseValues", "diabeteDisplayValues");
    private TextView createButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sign_up_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = SignInViewModelFactory.getSecondSingInScreenViewModel(this);
        if (getArguments() != null) {
            viewModel.setEmailAddress(getArguments().getString(ARG_EMAIL));
            viewModel.setPassword(getArguments().getString(ARG_PASSWORD));
        }

        createButton = view.findViewById(R.id.sign_up_details_create_button);
        createButton.setText(getDarioString("SignUpCreateAccountLabel"));
        createButton.setOnClickListener(v -> viewModel.onCreateButtonClicked());
        updateCreateButton();

        SingUpEditTextWithValidationView nameView = view.findViewById(R.id.sign_up_details_name);
        nameView.setHint(getDarioString("SignUpFirstNamePlacehorder"));
        nameView.setText(viewModel.getUserName().getValue());
        addToSafeSubscribtion(nameView.notifyMeOnTextChange(), name -> {
            viewModel.setUserName(name.toString().trim());
            updateCreateButton();
        });

        final SignInPhoneComponent phoneView = view.findViewById(R.id.sign_up_details_phone);
        addToSafeSubscribtion(phoneView.notifyMeOnPhoneChange(), phone -> {
            viewModel.setRegionInfo(phoneView.getRegionInfo());
            viewModel.setPhoneNumber(phone);
        });

        initDiabetesTypes(view.findViewById(R.id.sign_up_details_diabetes_type));

        // the terms of use open over this page, which shows again when they close
        TextView terms = view.findViewById(R.id.sign_up_details_terms);
        terms.setText(Html.fromHtml(getDarioString("SUCTermsAgreeNewLabel") + " <a href=\"\">" + getDarioString("SignUpTermsOfUse") + "</a>"));
        terms.setOnClickListener(v -> signUpProvider.goToTermsAndConditionsFragment(this));

    }

    private void initDiabetesTypes(Spinner spinner) {
        diabetesTypes.updateValues(Dario.getRes());
        spinner.setPrompt(getDarioString("DPDiabetesType"));
        spinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, diabetesTypes.getValues()));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                diabetesTypes.setSelectedItem(position);
                viewModel.setDiabetesTypeInDataBaseFormat(diabetesTypes.getSelectedKey());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                viewModel.setDiabetesTypeInDataBaseFormat(null);
            }
        });
    }

    private void updateCreateButton() {
        createButton.setEnabled(!TextUtils.isEmpty(viewModel.getUserName().getValue()));
    }
}
