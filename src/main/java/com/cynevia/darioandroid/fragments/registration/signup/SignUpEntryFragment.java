/*
 * Collects an email, a password and its confirmation for sign-up and lets the user go on only
 * after a CheckUserExistsTask reports that no such user exists. When the view is created, it binds
 * the views, localizes their text and refills the fields from a view model that outlives the view.
 * It then observes validity LiveData to toggle the next button and the confirmation error, and
 * subscribes to text changes to push each edit back into the model. Pressing next locks every
 * input, shows a progress bar and runs the check off the main thread. Its callback unlocks the
 * views and either shows an error toast or calls nextButtonClicked on the view model. A Facebook
 * login fills the email field on success, and activity results are passed to the login controller
 * so that flow can finish.
 */
package com.cynevia.darioandroid.fragments.registration.signup;

import android.annotation.SuppressLint;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.appsee.Appsee;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.butterknife.ButterKnifeGenericFunctions;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.LoginController;
import com.cynevia.darioandroid.fragments.registration.signup.tool.CheckUserExistsTask;
import com.cynevia.darioandroid.fragments.registration.signup.view.SingUpEditTextWithValidationView;
import com.cynevia.darioandroid.fragments.registration.signup.viewmodel.SignInViewModelFactory;
import com.cynevia.darioandroid.fragments.registration.signup.viewmodel.SingInEmailPasswordViewModel;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.NameInfo;

import java.util.List;

import rx.functions.Action1;

/**
 * Entry page of sign-up: email and password fields, a next button gated on validity and a server
 * check, and a Facebook shortcut.
 */
public class SignUpEntryFragment extends BaseSignUpFragment {


  public static final String TAG = "SignUpEntryFragment";

  @BindView(R.id.sign_up_next_button)
  TextView nextButton;

  @BindView(R.id.facebook_button_new)
  TextView facebookButton;

  @BindView(R.id.sing_in_fragment_first_password)
  SingUpEditTextWithValidationView userPasswordInputView;

  @BindView(R.id.sing_in_fragment_password_confirmation)
  SingUpEditTextWithValidationView userPasswordConfirmInput;

  @BindView(R.id.sing_in_fragment_first_email)
  SingUpEditTextWithValidationView userEmailInputView;

  @BindView(R.id.sign_up_progress)
  ProgressBar userExistProgressBar;


  /**
   * The same five views as the single fields, grouped so they can all be disabled during a check
   * and enabled again afterwards.
   */
  @BindViews({R.id.facebook_button_new, R.id.sign_up_next_button, R.id.sing_in_fragment_first_password, R.id.sing_in_fragment_password_confirmation, R.id.sing_in_fragment_first_email})
  List<View> allViews;

  private SingInEmailPasswordViewModel singInViewModel;
  private DarioResources mDarioResources;
  private DarioHttpApi darioHttpApi;
  /**
   * The check now running, or null when idle; a new click cancels it, and onResult and
   * onDestroyView clear it.
   */
  private CheckUserExistsTask checkUserExistsTask;
  // The task holds its callback weakly, so the page keeps it while the check runs.
  private CheckUserExistsTask.Callback checkUserExistsCallback;
  private Unbinder unbinder;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    darioHttpApi = Dario.getInstance().getAppComponent().mainHttpHandler();
    mDarioResources = Dario.getInstance().getDarioResources();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    DarioUtils.log("onActivityResult result");
    super.onActivityResult(requestCode, resultCode, data);
    // The Facebook flow started in onClickFacebook returns through the activity result, so the
    // controller must receive it here to complete.
    signUpProvider.getLoginController().onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.sign_up_entry_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Binding must come first, since every step below writes to the bound view fields.
    unbinder = ButterKnife.bind(this, view);
    applyLocalization(Dario.getRes());

    // Field values come from the view model rather than the saved Bundle, so text typed before the
    // view was recreated is restored by the three setters below.
    singInViewModel = SignInViewModelFactory.getFirstSingInScreenViewModel(this);
    singInViewModel.bindToLifeCycle(this);
    userExistProgressBar.setVisibility(View.INVISIBLE);

    setEmailFromViewModel();

    setPasswordsFromViewModel();

    setPasswordConfirmationFromViewModel();

    setNextButtonState();

    hookPasswordConfirmationErrorToPasswordConfirmationValidation();


    hookNextButtonToFieldsValidations();

    addToSafeSubscribtion(userPasswordInputView.notifyMeOnTextChange(), updateModelOnPasswordViewUpdate());

    addToSafeSubscribtion(userPasswordConfirmInput.notifyMeOnTextChange(), updateModelOnPasswordConfirmationViewUpdate());

    addToSafeSubscribtion(userEmailInputView.notifyMeOnTextChange(), updateModelOnEmailViewUpdate());

    Appsee.markViewAsSensitive(userPasswordInputView);
    Appsee.markViewAsSensitive(userPasswordConfirmInput);
    Appsee.markViewAsSensitive(userEmailInputView);
  }

  private void setNextButtonState() {
    Boolean isValid = singInViewModel.getIsValid().getValue();
    // A null LiveData value counts as invalid, which also avoids unboxing null.
    nextButton.setEnabled(isValid != null && isValid);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cancel the running check before unbinding, because its callback touches views that unbind
    // sets to null.
    if (checkUserExistsTask != null) {
      checkUserExistsTask.cancel(true);
      checkUserExistsTask = null;
    }
    unbinder.unbind();
  }

  private void setEmailFromViewModel() {
    String email = singInViewModel.getEmail().getValue();
    if (userEmailInputView != null) {
      userEmailInputView.setText(email);
    }
  }

  /**
   * Observes the validity of the password confirmation and shows or clears the
   * confirm password error on the field accordingly.
   */
  private void hookPasswordConfirmationErrorToPasswordConfirmationValidation() {
    singInViewModel.getPasswordConfirmation().isValid().observe(this, new Observer<Boolean>() {
      @Override
      public void onChanged(@Nullable Boolean isValid) {
        String passwordConfirmation = singInViewModel.getPasswordConfirmation().getValue();
        String password = singInViewModel.getPassword().getValue();
        boolean bothEmpty = TextUtils.isEmpty(password) && TextUtils.isEmpty(passwordConfirmation);
        // No error is shown while both fields are empty or validity is unknown; for example,
        // password "abc" with an empty confirmation and isValid false shows the confirm-password
        // error.
        if (bothEmpty || isValid == null || isValid) {
          if (userPasswordConfirmInput.isErrorEnabled()) {
            userPasswordConfirmInput.setError(null);
            userPasswordConfirmInput.setErrorEnabled(false);
          }
        } else {
          userPasswordConfirmInput.setError(mDarioResources.getString("SUCConfirmPassHintLabel"));
          userPasswordConfirmInput.setErrorEnabled(true);
        }
      }
    });
  }

  private void setPasswordsFromViewModel() {
    final String password = singInViewModel.getPassword().getValue();
    if (userPasswordInputView != null) {
      userPasswordInputView.setText(password);
    }
  }

  private void setPasswordConfirmationFromViewModel() {
    final String passwordConfirmation = singInViewModel.getPasswordConfirmation().getValue();
    if (userPasswordConfirmInput != null) {
      userPasswordConfirmInput.setText(passwordConfirmation);
    }
  }

  @NonNull
  private Action1<CharSequence> updateModelOnPasswordViewUpdate() {
    return new Action1<CharSequence>() {
      @Override
      public void call(CharSequence s) {
        String newPassword = String.valueOf(s);
        // setPassword stores the text and returns whether it passes validation; an empty field
        // clears the error instead of flagging it, so a blank form shows nothing.
        boolean isPasswordValid = singInViewModel.setPassword(newPassword);
        if (!isPasswordValid && !TextUtils.isEmpty(s)) {
          userPasswordInputView.setError(mDarioResources.getString("SUCPassHintLabel"));
          userPasswordInputView.setErrorEnabled(true);
        } else {
          // Only clears the error when one is showing, so each keystroke on valid text leaves the
          // field untouched.
          if (userPasswordInputView.isErrorEnabled()) {
            userPasswordInputView.setError(null);
            userPasswordInputView.setErrorEnabled(false);
          }
        }
      }
    };
  }

  @NonNull
  private Action1<CharSequence> updateModelOnPasswordConfirmationViewUpdate() {
    return new Action1<CharSequence>() {
      @Override
      public void call(CharSequence s) {
        String newPassword = String.valueOf(s);
        // No inline error is set here; the confirmation error is driven by the validity observer
        // set up in hookPasswordConfirmationErrorToPasswordConfirmationValidation.
        singInViewModel.setPasswordConfirmation(newPassword);
      }
    };
  }

  @NonNull
  private Action1<CharSequence> updateModelOnEmailViewUpdate() {
    return new Action1<CharSequence>() {
      @Override
      public void call(CharSequence s) {
        String newPassword = String.valueOf(s);
        // Same pattern as the password field: the model validates and stores the text, and the
        // error shows only for non-empty invalid input.
        boolean isEmailValid = singInViewModel.setEmail(newPassword);
        if (!isEmailValid && !TextUtils.isEmpty(s)) {
          userEmailInputView.setError(mDarioResources.getString("LVErorrTextRecoveryPasswordEmailIsNotValid"));
          userEmailInputView.setErrorEnabled(true);
        } else {
          if (userEmailInputView.isErrorEnabled()) {
            userEmailInputView.setError(null);
            userEmailInputView.setErrorEnabled(false);
          }
        }

      }
    };
  }

  /**
   * Enables the next button according to the view model's validity state and keeps it in sync;
   * disables it when no validity state is available.
   */
  private void hookNextButtonToFieldsValidations() {
    MutableLiveData<Boolean> isValidLiveData = singInViewModel.getIsValid();
    // The observer is attached only when an initial validity value exists; otherwise the button is
    // disabled and no later change will enable it from here.
    if (isValidLiveData != null && isValidLiveData.getValue() != null) {
      nextButton.setEnabled(isValidLiveData.getValue());
      isValidLiveData.observe(this, new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean isValid) {
          nextButton.setEnabled(isValid != null && isValid);
        }
      });
    } else {
      nextButton.setEnabled(false);
    }
  }

  @OnClick(R.id.facebook_button_new)
  public void onClickFacebook(View view) {
    if (signUpProvider != null) {
      // Passes empty name parts and empty strings; onSuccess only copies the Facebook email into
      // the field, and onError does nothing. Nothing happens when signUpProvider is null.
      signUpProvider.getLoginController().handleConnectWithFacebook(this, new NameInfo("", ""), "", null, new LoginController.FacebookLoginHandler() {
        @Override
        public void onSuccess(String email) {
          userEmailInputView.setText(email);
        }

        @Override
        public void onError() {

        }
      });
    }
  }

  @SuppressLint("StaticFieldLeak")
  @OnClick(R.id.sign_up_next_button)
  public void onClickNextButton(View view) {
    // A task that has already started is cancelled before it is replaced, so results from an older
    // click are not acted on.
    if (checkUserExistsTask != null && checkUserExistsTask.getStatus() != AsyncTask.Status.PENDING) {
      checkUserExistsTask.cancel(true);
    }

    userExistProgressBar.setVisibility(View.VISIBLE);
    userExistProgressBar.bringToFront();
    // Locks all five views during the check so the email and password cannot change, and next
    // cannot be pressed again, while the request runs.
    ButterKnife.apply(allViews, ButterKnifeGenericFunctions.DISABLE);
    checkUserExistsTask = new CheckUserExistsTask(darioHttpApi, checkUserExistsCallback = new CheckUserExistsTask.Callback() {
      @Override
      public void onResult(boolean exists) {
        resetViewsState();
        checkUserExistsTask = null;
        // If the user exists, the form stays on this page and shows a toast. If not, the view
        // model is told to move to the next step.
        if (exists) {
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(getContext(), mDarioResources.getString("NUWStep1CanNotCreateNewUserError"), Toast.LENGTH_SHORT).show();
            }
          });
        } else {
          singInViewModel.nextButtonClicked();
        }
      }

      @Override
      public void onIOError() {
        // The toast and the view reset are posted to the main thread.
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            resetViewsState();
            Toast.makeText(getContext(), mDarioResources.getString("ASNoInternetConnectionError"), Toast.LENGTH_SHORT).show();
          }
        });
      }

      private void resetViewsState() {
        ButterKnife.apply(allViews, ButterKnifeGenericFunctions.ENABLE);
        userExistProgressBar.setVisibility(View.INVISIBLE);
      }
    });

    // The email and password texts are the task's parameters; the thread-pool executor lets it run
    // in parallel instead of queueing behind other AsyncTasks on the serial default.
    checkUserExistsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userEmailInputView.getText(), userPasswordInputView.getText());
  }

  protected void applyLocalization(DarioResources mDarioResources) {
    // Replaces the resources taken in onCreate with the instance passed in; the next button gets
    // the localized title plus the app's arrow string.
    this.mDarioResources = mDarioResources;
    nextButton.setText(mDarioResources.getString("NextButtonTitle") + " " + getString(R.string.arrow));
    facebookButton.setText(mDarioResources.getString("LVFacebookTitle"));
    userEmailInputView.setHint(mDarioResources.getString("SignUpMailPlacehorder"));
    userPasswordInputView.setHint(mDarioResources.getString("SignUpPasswordPlacehorder"));
    userPasswordConfirmInput.setHint(mDarioResources.getString("NUWStep1ConfirmPasswordTitleLabelPlaceholder"));
    ((TextView) getView().findViewById(R.id.sign_up_or_text)).setText(mDarioResources.getString("SignUpOrLabel"));
  }
}
