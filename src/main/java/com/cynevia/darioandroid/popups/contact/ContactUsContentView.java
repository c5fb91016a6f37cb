/*
 * Builds the contact options list for the contact popup from localized resources: email, phone,
 * web link and an order shortcut. updateInfo() reads the first configured email and phone,
 * reformats the phone, then fills the rows through either the USA branch or the default branch.
 * Every row goes through setItemInfo(), which hides the row when its main text is empty. Each
 * click handler posts a ContactUsActionEvent or switches fragment, performs its action, and then
 * asks the optional ActionProvider to hide the surrounding popup.
 */
package com.cynevia.darioandroid.popups.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cynevia.darioandroid.BasePermissionsActivity;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.fragments.help.support.eventBusEvents.ContactUsActionEvent;
import com.cynevia.darioandroid.fragments.order.web.ShopProductsFragment;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.disabler.ToolDisableController;

import java.util.ArrayList;

public class ContactUsContentView extends LinearLayout {
  /**
   * Null-checked before every use, so the view still works when no host sets it.
   */
  private ActionProvider actionProvider;

  /**
   * Lets the content close its host after a row is tapped, without depending on the host's type.
   */
  public interface ActionProvider {
    void hide();
  }

  private ContactUsDoubleItem doubleEmailItem;
  private ContactUsItem emailItem;
  private ContactUsItem phoneItem;
  private ContactUsItem urlItem;
  private ContactUsItem orderItem;

  public ContactUsContentView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    setOrientation(LinearLayout.VERTICAL);
    inflate(context, R.layout.contact_us_content, this);
    doubleEmailItem = (ContactUsDoubleItem) findViewById(R.id.contact_us_double_email);
    emailItem = (ContactUsItem) findViewById(R.id.contact_us_email);
    phoneItem = (ContactUsItem) findViewById(R.id.contact_us_phone);
    urlItem = (ContactUsItem) findViewById(R.id.contact_us_url);
    orderItem = (ContactUsItem) findViewById(R.id.contact_us_order_section);
  }

  public void setActionProvider(ActionProvider actionProvider) {
    this.actionProvider = actionProvider;
  }

  public void setOrderItemInfo(int resourceId, CharSequence text, OnClickListener clickListener) {
    setItemInfo(orderItem, resourceId, text, null, null, clickListener);
  }

  public void setEmailItemInfo(CharSequence text, CharSequence textTop, CharSequence textBottom, OnClickListener clickListener) {
    setItemInfo(emailItem, R.drawable.contact_email_icon, text, textTop, textBottom, clickListener);

  }

  public void setPhoneItemInfo(CharSequence text, CharSequence textTop, CharSequence textBottom, OnClickListener clickListener) {
    setItemInfo(phoneItem, R.drawable.contact_phone_icon, text, textTop, textBottom, clickListener);
  }

  public void setUrlItemInfo(CharSequence text, CharSequence textTop, CharSequence textBottom, OnClickListener clickListener) {
    setItemInfo(urlItem, R.drawable.contact_web_icon, text, textTop, textBottom, clickListener);
  }

  /**
   * An empty or null text hides the whole row and leaves the icon, sub-texts and listener unset.
   * Callers can therefore pass null for all of these to remove a row.
   */
  private void setItemInfo(ContactUsItem item, int resourceId, CharSequence text, CharSequence textTop, CharSequence textBottom, OnClickListener clickListener) {
    if (TextUtils.isEmpty(text)) {
      item.setVisibility(GONE);
    } else {
      item.setVisibility(VISIBLE);
      item.setIcon(resourceId);
      item.setText(text);
      item.setTextTop(textTop);
      item.setTextBottom(textBottom);
      item.setOnClickListener(clickListener);
    }
  }

  /**
   * Puts the localized value for key into the contact_us_email_label_pattern format string.
   */
  private String getLabelString(DarioResources res, String key) {
    return String.format(getResources().getString(R.string.contact_us_email_label_pattern), res.getString(key));
  }

  private void applyUSAInfo(final BasePermissionsActivity activity, DarioResources res, final String supportEmail, final String phone) {

    // In this branch the email row is always hidden and no email row is filled in.
    emailItem.setVisibility(GONE);
    setPhoneItemInfo(phone, res.getString("ContactUsCallButtonTitle"),
            res.getString("ContactUsCallButtonDescription"), new OnClickListener() {
              @Override
              public void onClick(View v) {
                DarioEventBus.getInstance().post(new ContactUsActionEvent(ContactUsActionEvent.TYPE.PHONE));
                DarioUtils.startCall(activity, phone);
                if (actionProvider != null) {
                  actionProvider.hide();
                }
              }
            });
    ArrayList<String> urls = res.getStringArray("contactUsURLs");
    // Only the first URL is used. A missing or empty array gives "", and setUrlItemInfo then hides
    // the URL row.
    final String link = urls == null || urls.isEmpty() ? "" : urls.get(0);
    setUrlItemInfo(link, res.getString("ContactUsURLButtonTitle"), null, new OnClickListener() {
              @Override
              public void onClick(View v) {
                DarioEventBus.getInstance().post(new ContactUsActionEvent(ContactUsActionEvent.TYPE.LINK));
                // link is known to be non-empty here, because an empty link hides the row, so it
                // cannot be tapped.
                Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                activity.startActivity(openLinkIntent);
                if (actionProvider != null) {
                  actionProvider.hide();
                }
              }
            });
  }

  private void applyDefaultInfo(final BasePermissionsActivity activity, DarioResources res, final String supportEmail, final String phone) {
    setEmailItemInfo(supportEmail, null, null, new OnClickListener() {
      @Override
      public void onClick(View v) {
        DarioEventBus.getInstance().post(new ContactUsActionEvent(ContactUsActionEvent.TYPE.EMAIL));
        DarioUtils.sendSupportEmail(activity);
        if (actionProvider != null) {
          actionProvider.hide();
        }
      }
    });
    setPhoneItemInfo(phone, null, null, new OnClickListener() {
      @Override
      public void onClick(View v) {
        DarioEventBus.getInstance().post(new ContactUsActionEvent(ContactUsActionEvent.TYPE.PHONE));
        DarioUtils.startCall(activity, phone);
        if (actionProvider != null) {
          actionProvider.hide();
        }
      }
    });
    // Unlike the USA branch, this branch hides the URL row and the double email row.
    doubleEmailItem.setVisibility(GONE);
    urlItem.setVisibility(GONE);
  }

  public void updateInfo(final BasePermissionsActivity activity) {
    DarioResources res = activity.getRes();

    ArrayList<String> list = res.getStringArray("contactUsMails");
    // Only the first configured address is used. A missing or empty array gives "", which hides
    // the email row.
    final String supportEmail = list == null || list.isEmpty() ? "" : list.get(0);
    ArrayList<String> phones = res.getStringArray("contactUsPhones");
    final String phone = phones == null || phones.size() == 0 ? "" : phones.get(0);
    // Guards against a null element in the phones array, so the replace calls below never get
    // null.
    String formattedPhone = phone == null || phone.isEmpty() ? "" : phone;
    formattedPhone = formattedPhone.replace(" ", "");
    // Inserts separators into the first run of 8 or more digits. For example, "1 234 567 8901"
    // becomes "12345678901" after the space removal, and then "1(234)567-8901". Shorter digit runs
    // are left unchanged.
    formattedPhone = formattedPhone.replaceFirst("(\\d{1})(\\d{3})(\\d{3})(\\d+)", "$1($2)$3-$4");

    if (ToolDisableController.isUsaRegion()) {
      // The dialed number is the formatted string, not the raw resource value.
      applyUSAInfo(activity, res, supportEmail, formattedPhone);
    } else {
      applyDefaultInfo(activity, res, supportEmail, formattedPhone);
    }

    if (activity instanceof TabDarioActivity) {
      setOrderItemInfo(R.drawable.pre_order_dario_idle, res.getString("ContactUsOrderLinkText"), new OnClickListener() {
        @Override
        public void onClick(View v) {
          TabDarioActivity tabActivity = (TabDarioActivity) activity;
          // The cast is safe because this listener is only created inside the instanceof
          // TabDarioActivity branch.
          tabActivity.switchMenuFragment(ShopProductsFragment.TAG, false);
          if (actionProvider != null) {
            actionProvider.hide();
          }
        }
      });
    } else {
      // A null text makes setItemInfo hide the order row, so the null listener and the 0 icon are
      // never applied.
      setOrderItemInfo(0, null, null);

      // With the order row gone, the phone row gets bottom padding from
      // contact_us_popup_item_padding.
      phoneItem.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.contact_us_popup_item_padding));
    }
  }
}
