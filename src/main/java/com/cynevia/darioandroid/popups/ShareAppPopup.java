/*
 * Shows a popup that lets the user share the app by email or by text message. The constructor
 * inflates the shared info-popup container, swaps in the share content and wires the close, mail
 * and message buttons. init() then keeps the host only when the context is a TabDarioActivity and
 * fills the localized texts through updateViews(). Mail sharing goes through the activity's
 * permission helper for write-external-storage and continues only on success. It then writes the
 * app icon as a PNG to external storage, turns it into a Uri and hands it to MessageUtils with a
 * subject prefixed by the user's name and an HTML body. Message sharing sends a short localized
 * text with no attachment.
 */
package com.cynevia.darioandroid.popups;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.MessageUtils;
import com.cynevia.darioandroid.utils.permission.SuccessCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareAppPopup extends InfoDarioPopup {
    /**
     * Stays null when the popup is built with any other context, in which case updateViews()
     * returns at once.
     */
    private TabDarioActivity mTabDarioActivity;

    private final TextView closeButton;
    private final Button sendMailButton;
    private final Button sendMessageButton;
    private DarioResources mRes;
    public static final String TAG = "ShareAppPopupDario3";

    public ShareAppPopup(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);

        // With attachToRoot true, inflate returns the root passed in, so mBasePopupLayout is this
        // popup itself, with the container layout added as its child.
        mBasePopupLayout = (LinearLayout) inflater.inflate(R.layout.info_popup_dario3_layout_container, this, true);
        mContentContainer = (LinearLayout) mBasePopupLayout.findViewById(R.id.popup_content_container3);

        mBasePopupLayout.setVisibility(View.GONE);

        // Inflated without a parent, so it is attached by hand below.
        mContent = (LinearLayout) inflater.inflate(R.layout.share_app_popup3, null);
        // Clearing first ensures the share content is the container's only child.
        mContentContainer.removeAllViews();
        mContentContainer.addView(mContent);

        closeButton = (TextView) (mContentContainer.findViewById(R.id.share_app_close_button));
        closeButton.setOnClickListener(new OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               hide();
                                           }
                                       }
        );

        sendMailButton = (Button) mContentContainer.findViewById(R.id.share_app_send_mail);
        sendMailButton.setOnClickListener(new OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // Mail sharing needs write access because
                                                  // saveDarioIconAsFile writes to external storage;
                                                  // when the callback reports failure, nothing is
                                                  // sent.
                                                  mTabDarioActivity.performTaskOnPermissionsGranted(new SuccessCallback() {
                                                      @Override
                                                      public void onResult(Boolean success) {
                                                          if (success) {
                                                              sendEmail();
                                                          }
                                                      }
                                                  }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                                              }
                                          }
        );

        sendMessageButton = (Button) mContentContainer.findViewById(R.id.share_app_send_sms);
        sendMessageButton.setOnClickListener(new OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     sendMessage();
                                                 }
                                             }
        );

        // Runs last because updateViews sets text on the button fields assigned above.
        init(context);
    }

    public void init(Context context) {

        // For any other context this returns before updateViews, so mRes stays unset and the texts
        // keep their layout defaults.
        if (context instanceof TabDarioActivity) {
            mTabDarioActivity = (TabDarioActivity) context;
        } else {
            return;
        }

        updateViews();
    }

    public void updateViews() {

        if (mTabDarioActivity == null) {
            return;
        }
        TextView aboutAppText = (TextView) mContent.findViewById(R.id.share_app_about_app_text);
        TextView sharAppText = (TextView) mContent.findViewById(R.id.share_app_header_text);

        // mRes is assigned only here, and both sendEmail and sendMessage read it.
        mRes = Dario.getInstance().getDarioResources();

        aboutAppText.setText(mRes.getString("ShareAppSubject"));
        sendMessageButton.setText(mRes.getString("ShareMessageTitle"));
        sendMailButton.setText(mRes.getString("ShareMailTitle"));

        // The close button reuses the account-settings popup string, shown in upper case.
        closeButton.setText(mRes.getString("SettingsAccountSettingsPopUpRightButtonTitle").toUpperCase());
        sharAppText.setText(mRes.getString("ShareAppTitle"));

    }


    protected void sendEmail() {

        // Loads the stored names into the activity before the getter reads them.
        mTabDarioActivity.getFirstAndLastUserNamesFromDB();
        String firstName = mTabDarioActivity.getFirstUserName();

        // Falls back to the DashboardME string when no first name is stored or it is empty, so the
        // subject never starts with "null".
        if (firstName == null || firstName.isEmpty()) {
            firstName = mRes.getString("DashboardME");
        }

        Uri appIconUri = null;
        File appIconFile = saveDarioIconAsFile();

        // If writing the icon fails, appIconUri stays null and is passed on as is.
        if (appIconFile != null) {
            appIconUri = MessageUtils.fromFile(getContext(), appIconFile);
        }

        // This line adds the user's name before the subject of the share mail
        String subject = firstName + " " + mRes.getString("ShareAppMailSubject");

        // The following makes the text include HTML format text
        Spanned text = Html.fromHtml(mRes.getString("ShareAppMailText"));

        MessageUtils.sendEmail(mTabDarioActivity, subject, text, appIconUri, 1235);


    }

    private void sendMessage() {
        // Sends the short share text with a null third argument.
        MessageUtils.sendMessage(mTabDarioActivity, mRes.getString("ShareAppShortContent"), null);
    }

    /**
     * Writes the app icon to .Dario/app_icon.png under the external storage root, replacing any
     * earlier copy. Returns the file, or null when storage is not mounted, the file cannot be
     * created, or writing throws.
     */
    public File saveDarioIconAsFile() {

        File appIconFile;

        Drawable drawable = mTabDarioActivity.getResources().getDrawable(R.drawable.app_icon);
        // app_icon must resolve to a BitmapDrawable, or this cast throws.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        if (bitmap == null) {
            DarioUtils.log("bitmap is null");
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard, ".Dario");
            // mkdir creates only this one level; its parent is the storage root.
            if (!dir.exists()) {
                dir.mkdir();
            }
            appIconFile = new File(sdCard, ".Dario/app_icon.png");
            // The old copy is deleted first because createNewFile returns false for a file that
            // already exists.
            if (appIconFile.exists()) {
                appIconFile.delete();
            }
            // If the file still exists here, the delete failed, and the method returns null below.
            if (!appIconFile.exists()) {
                try {
                    if (appIconFile.createNewFile()) {
                        FileOutputStream fOut = new FileOutputStream(appIconFile);
                        // PNG is lossless, so Android ignores the quality value of 10.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 10, fOut);
                        fOut.close();
                    } else {
                        DarioUtils.log("create new file error");
                        return null;
                    }
                } catch (IOException e) {
                    DarioUtils.log("exception " + e.getMessage());
                    e.printStackTrace();
                    return null;
                }

            } else {
                return null;
            }
        } else {
            DarioUtils.log("no external dir");
            return null;
        }
        // Reached only after the file was created and written.
        return appIconFile;

    }

}
