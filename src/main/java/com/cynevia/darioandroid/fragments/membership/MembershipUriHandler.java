/*
 * Opens a link after appending the user's metadata and the plan_code and source_hook query
 * parameters. If either step throws, the exception goes to a logging helper and whatever URL was
 * built so far is opened.
 */
package com.cynevia.darioandroid.fragments.membership;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.uri.utils.UriUtils;
import com.cynevia.darioandroid.utils.HockeyLogUtils;

public class MembershipUriHandler {
  private static final String PLAN_CODE = "plan_code";
  private static final String SOURCE_HOOK = "source_hook";

  public static void openUri(Context context, String link, String planCode, String sourceHook) {
    // A null or empty link opens nothing.
    if (TextUtils.isEmpty(link)){
      return;
    }
    // Starts from the raw link so the catch block and the final open still have a usable value.
    String messageWithMetaData = link;
    try {
      messageWithMetaData = Dario.getInstance().getAppComponent()
          .getUserStateManager().getUserMetaData().appendUserMetaDataToUrl(link);
      // For example, with planCode "A" and sourceHook "chat_locked_link", the URL gains
      // plan_code=A&source_hook=chat_locked_link. The builder adds these with ? or with & if a
      // query is already present.
      messageWithMetaData = Uri.parse(messageWithMetaData).buildUpon()
          .appendQueryParameter(PLAN_CODE, planCode)
          .appendQueryParameter(SOURCE_HOOK, sourceHook)
          .build().toString();

    } catch (Exception e) {
      HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(e,
          "linkTofeatures parse crash " + messageWithMetaData);
    }
    // Reached for every non-empty link, whether or not building the URL failed.
    UriUtils.openUri(context, messageWithMetaData);
  }
}
