package com.cynevia.darioandroid.externallink;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ExternalLinkUtils {

    /**
     * Makes the two-argument overload open links inside the app.
     */
    private final static boolean IS_OPEN_LINK_INTERNAL_DEFAULT = true;

    public static void openLinkInBrowser(Context context, String link) {
        openLinkInBrowser(context, link, IS_OPEN_LINK_INTERNAL_DEFAULT);
    }

    public static void openLinkInBrowser(Context context, String link, boolean internal) {
        if (context == null || link == null) {
            return;
        }

        if (!(link.startsWith("http://") || link.startsWith("https://"))) {
            link = "http://" + link;
        }

        if (internal) {
            Intent intent = new Intent(context, ExternalLinkActivity.class);
            intent.putExtra("link", link);

            context.startActivity(intent);
        }  else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

            try {
                // If no installed app can handle the intent, the exception is swallowed and
                // nothing opens.
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
