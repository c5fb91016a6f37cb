/*
 * Connects SignUpVerificationFragment's annotated fields to the views of an inflated layout and
 * clears them again. The constructor looks up each view id in source and assigns it to its field.
 * It also builds the two lists the fragment uses to switch between its phone and no-phone layouts.
 * unbind sets every field back to null and may run only once, since a second call finds target
 * already null and throws.
 */
package com.cynevia.darioandroid.fragments.registration.signup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.views.phone.SignInPhoneComponent;

public class SignUpVerificationFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind, where setting it to null marks the bindings as cleared.
   */
  private SignUpVerificationFragment target;

  @UiThread
  public SignUpVerificationFragment_ViewBinding(SignUpVerificationFragment target, View source) {
    this.target = target;

    target.emailLabelView = Utils.findRequiredViewAsType(source, R.id.sing_up_verification_email_label, "field 'emailLabelView'", TextView.class);
    target.emailTextView = Utils.findRequiredViewAsType(source, R.id.sing_in_last_screen_email_address, "field 'emailTextView'", TextView.class);
    target.phoneLabelView = Utils.findRequiredViewAsType(source, R.id.sing_in_last_screen_phone_title_text, "field 'phoneLabelView'", TextView.class);
    target.phoneInputView = Utils.findRequiredViewAsType(source, R.id.sing_up_verification_phone_input, "field 'phoneInputView'", SignInPhoneComponent.class);
    target.phoneNumberTextView = Utils.findRequiredViewAsType(source, R.id.sing_up_verification_phone_text, "field 'phoneNumberTextView'", TextView.class);
    target.resendButton = Utils.findRequiredViewAsType(source, R.id.sing_in_last_screen_resend_code, "field 'resendButton'", TextView.class);
    target.resendBySmsButton = Utils.findRequiredViewAsType(source, R.id.sing_in_last_screen_resend_by_sms_code_button, "field 'resendBySmsButton'", TextView.class);
    target.verificationCodeTitle = Utils.findRequiredViewAsType(source, R.id.sing_up_verification_title_text, "field 'verificationCodeTitle'", TextView.class);
    target.codeEditText = Utils.findRequiredViewAsType(source, R.id.sing_in_last_screen_verification_code_edit_text, "field 'codeEditText'", EditText.class);
    target.codeStatusView = Utils.findRequiredViewAsType(source, R.id.email_confirmation_code_status, "field 'codeStatusView'", TextView.class);
    // Uses the same ids as phoneNumberTextView and phoneLabelView, so the list and those fields
    // refer to the same views.
    target.viewsToShowWhenThereIsAPhoneNumber = Utils.listOf(
        Utils.findRequiredView(source, R.id.sing_up_verification_phone_text, "field 'viewsToShowWhenThereIsAPhoneNumber'"), 
        Utils.findRequiredView(source, R.id.sing_in_last_screen_phone_title_text, "field 'viewsToShowWhenThereIsAPhoneNumber'"));
    // The phone input appears here and also in phoneInputView, so visibility changes made through
    // this list affect that field's view.
    target.viewsToShowWhenThereIsNoPhoneNumber = Utils.listOf(
        Utils.findRequiredView(source, R.id.sing_up_verification_phone_input, "field 'viewsToShowWhenThereIsNoPhoneNumber'"), 
        Utils.findRequiredView(source, R.id.sing_in_last_screen_resend_by_sms_code_button, "field 'viewsToShowWhenThereIsNoPhoneNumber'"), 
        Utils.findRequiredView(source, R.id.sing_in_last_screen_login_phone_component_container, "field 'viewsToShowWhenThereIsNoPhoneNumber'"));
  }

  /**
   * Overriding subclasses must call this implementation so the fields below are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    SignUpVerificationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call fails at the check above instead of clearing
    // again.
    this.target = null;

    // Dropping the view references means the fragment no longer points at its destroyed views.
    target.emailLabelView = null;
    target.emailTextView = null;
    target.phoneLabelView = null;
    target.phoneInputView = null;
    target.phoneNumberTextView = null;
    target.resendButton = null;
    target.resendBySmsButton = null;
    target.verificationCodeTitle = null;
    target.codeEditText = null;
    target.codeStatusView = null;
    target.viewsToShowWhenThereIsAPhoneNumber = null;
    target.viewsToShowWhenThereIsNoPhoneNumber = null;
  }
}
