/*
 * A top popup that hosts ContactUsContentView inside the contact_us_popup layout. initContent()
 * finds the content view and connects its ActionProvider to this popup's hide(). updateInfo() then
 * sets the header and delegates the filling of the rows to the content view.
 */
package com.cynevia.darioandroid.popups.contact;

import android.content.Context;
import android.util.AttributeSet;

import com.cynevia.darioandroid.BasePermissionsActivity;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.popups.InfoTopPopup;
import com.cynevia.darioandroid.resource.DarioResources;

public class ContactUsPopup extends InfoTopPopup {
  public static final String TAG = "ContactUsPopup";
  private ContactUsContentView contentView;

  public ContactUsPopup(Context context) {
    super(context);
  }

  public ContactUsPopup(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void initContent() {
    super.initContent();
    // The layout from getContentLayoutId() must contain this id as a ContactUsContentView, or the
    // cast fails.
    contentView = (ContactUsContentView) mContent.findViewById(R.id.contact_us_popup_content);
    contentView.setActionProvider(new ContactUsContentView.ActionProvider() {
      @Override
      public void hide() {
        // Taps on any contact row close this popup through this bridge.
        ContactUsPopup.this.hide();
      }
    });
  }

  public void updateInfo(BasePermissionsActivity activity) {
    DarioResources res = activity.getRes();
    setHeader(res.getString("ContactUsLabel"), res.getString("ContactUsCloseButtonTitle"));
    // contentView is assigned only in initContent(), so that method must have run before this
    // call.
    contentView.updateInfo(activity);
  }

  @Override
  protected int getContentLayoutId() {
    return R.layout.contact_us_popup;
  }
}
