/*
 * Binds SignUpEntryFragment's annotated fields and click handlers to views in its layout. The
 * constructor looks up each required view by id, casts it, stores it in the fragment and attaches
 * debouncing click listeners that call onClickNextButton and onClickFacebook. It also builds the
 * allViews list from the same views. unbind reverses this: it nulls every bound field, detaches
 * both listeners and refuses a second call.
 */
package com.cynevia.darioandroid.fragments.registration.signup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.registration.signup.view.SingUpEditTextWithValidationView;

public class SignUpEntryFragment_ViewBinding implements Unbinder {
  private SignUpEntryFragment target;

  /**
   * The two clickable views are kept here so unbind can detach their listeners after the
   * fragment's fields are cleared.
   */
  private View nextButtonView;

  private View facebookButtonView;

  @UiThread
  public SignUpEntryFragment_ViewBinding(final SignUpEntryFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the text names the field and
    // method in that error message.
    view = Utils.findRequiredView(source, R.id.sign_up_next_button, "field 'nextButton' and method 'onClickNextButton'");
    target.nextButton = Utils.castView(view, R.id.sign_up_next_button, "field 'nextButton'", TextView.class);
    nextButtonView = view;
    // The debouncing listener drops rapid repeat taps, so one double tap does not start two user
    // checks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickNextButton(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.facebook_button_new, "field 'facebookButton' and method 'onClickFacebook'");
    target.facebookButton = Utils.castView(view, R.id.facebook_button_new, "field 'facebookButton'", TextView.class);
    facebookButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickFacebook(clicked);
      }
    });
    target.userPasswordInputView = Utils.findRequiredViewAsType(source, R.id.sing_in_fragment_first_password, "field 'userPasswordInputView'", SingUpEditTextWithValidationView.class);
    target.userPasswordConfirmInput = Utils.findRequiredViewAsType(source, R.id.sing_in_fragment_password_confirmation, "field 'userPasswordConfirmInput'", SingUpEditTextWithValidationView.class);
    target.userEmailInputView = Utils.findRequiredViewAsType(source, R.id.sing_in_fragment_first_email, "field 'userEmailInputView'", SingUpEditTextWithValidationView.class);
    target.userExistProgressBar = Utils.findRequiredViewAsType(source, R.id.sign_up_progress, "field 'userExistProgressBar'", ProgressBar.class);
    // The list order follows the @BindViews array, and it holds the same view instances as the
    // single fields above.
    target.allViews = Utils.listOf(
        Utils.findRequiredView(source, R.id.facebook_button_new, "field 'allViews'"),
        Utils.findRequiredView(source, R.id.sign_up_next_button, "field 'allViews'"),
        Utils.findRequiredView(source, R.id.sing_in_fragment_first_password, "field 'allViews'"),
        Utils.findRequiredView(source, R.id.sing_in_fragment_password_confirmation, "field 'allViews'"),
        Utils.findRequiredView(source, R.id.sing_in_fragment_first_email, "field 'allViews'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    SignUpEntryFragment target = this.target;
    // A second unbind throws instead of running again, because target is cleared on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nextButton = null;
    target.facebookButton = null;
    target.userPasswordInputView = null;
    target.userPasswordConfirmInput = null;
    target.userEmailInputView = null;
    target.userExistProgressBar = null;
    target.allViews = null;

    // Removing the listeners drops the views' references to the fragment through the anonymous
    // classes.
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    facebookButtonView.setOnClickListener(null);
    facebookButtonView = null;
  }
}
